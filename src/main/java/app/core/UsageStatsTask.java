/*
 * Performs one of three jobs on the shared usage-stats controller, chosen by action. Action 0
 * wipes all recorded usage and restarts the traffic baseline, action 1 loads saved state once, and
 * any other value only persists. The controller's maps, counters and stats object are changed in
 * place. Cases 0 and 1 both push their new baselines into counters with resetBaseline; case 0 then
 * saves, and case 1 then refreshes.
 */
package app.core;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class UsageStatsTask implements Runnable {
    public final int action;
    public final AppSharedController statsManager;

    public UsageStatsTask(AppSharedController appSharedController, int i) {
        this.action = i;
        this.statsManager = appSharedController;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                AppSharedController appSharedController = this.statsManager;
                LinkedHashMap linkedHashMap = appSharedController.usageMap;
                UsageStats usageStats = appSharedController.stats;
                linkedHashMap.clear();
                appSharedController.dailyMap.clear();
                // The day figures (time split, slots, samples) go with their files.
                appSharedController.buckets.clear();
                appSharedController.samples.clear();
                Context context = appSharedController.context;
                // All stored usage files are removed together with the usage_stats directory under
                // the app's files dir.
                File file = new File(context.getFilesDir(), "usage_stats");
                if (file.exists()) {
                    CacheStore.deleteRecursively(file);
                }
                usageStats.resetTime = System.currentTimeMillis();
                UsageCounters usageCounters = appSharedController.counters;
                // The two baselines and the two last readings are all set to the counters' latest
                // byte totals. With lastRxBytes at 5000, both rxBase and lastRx become 5000.
                long j11 = usageCounters.lastRxBytes;
                usageStats.rxBase = j11;
                long j12 = usageCounters.lastTxBytes;
                usageStats.txBase = j12;
                long j13 = usageCounters.lastRxBytes;
                usageStats.lastRx = j13;
                long j14 = usageCounters.lastTxBytes;
                usageStats.lastTx = j14;
                usageCounters.resetBaseline(j11, j12, j13, j14);
                // Marks the controller as set up and writes the cleared state at once.
                appSharedController.initialized = true;
                appSharedController.persist();
                return;
            case 1:
                AppSharedController appSharedController2 = this.statsManager;
                // loaded is set before loading, so later runs with action 1 skip the load even if
                // this one throws partway.
                if (!appSharedController2.loaded) {
                    appSharedController2.loaded = true;
                    UsageStats savedStats = AppSharedController.loadUsageStats(appSharedController2.context);
                    appSharedController2.usageMap.putAll(AppSharedController.loadUsageMap(appSharedController2.context));
                    long currentTimeMillis = System.currentTimeMillis();
                    String formatTimestamp = MediaHelper.formatTimestamp(currentTimeMillis);
                    // Only today's daily entries are loaded, keyed by the formatted current time.
                    // An empty result adds no key.
                    ArrayList dailyEntries = AppSharedController.loadDailyEntries(appSharedController2.context, formatTimestamp);
                    if (!dailyEntries.isEmpty()) {
                        appSharedController2.dailyMap.put(formatTimestamp, dailyEntries);
                    }
                    UsageStats usageStats2 = appSharedController2.stats;
                    long firstSeen = currentTimeMillis;
                    // The first-seen time is kept from the saved stats when it is positive.
                    // Otherwise, or when nothing is saved, it becomes now.
                    if (savedStats != null && savedStats.firstSeen > 0L) {
                        firstSeen = savedStats.firstSeen;
                    }
                    usageStats2.firstSeen = firstSeen;
                    usageStats2.resetTime = currentTimeMillis;
                    // With no saved stats, every baseline and last reading is -1.
                    long rxBase = savedStats != null ? savedStats.rxBase : -1L;
                    usageStats2.rxBase = rxBase;
                    long txBase = savedStats != null ? savedStats.txBase : -1L;
                    usageStats2.txBase = txBase;
                    long lastRx = savedStats != null ? savedStats.lastRx : -1L;
                    usageStats2.lastRx = lastRx;
                    long lastTx = savedStats != null ? savedStats.lastTx : -1L;
                    usageStats2.lastTx = lastTx;
                    appSharedController2.counters.resetBaseline(rxBase, txBase, lastRx, lastTx);
                    AppPrefs appPrefs = AppPrefs.INSTANCE;
                    appSharedController2.detailedMetrics = AppPrefs.isDetailedUsageMetrics();
                    // The preference is in seconds and is stored in milliseconds: 30 becomes
                    // 30000.
                    appSharedController2.idleThresholdMs = AppPrefs.usageIdleThresholdSec() * 1000L;
                    appSharedController2.refresh();
                }
                return;
            // Any action other than 0 or 1 only writes the current state.
            default:
                this.statsManager.persist();
                return;
        }
    }
}
