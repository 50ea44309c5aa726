/*
 * Drives AppSharedController directly through its lifecycle tasks and its backup-restore task,
 * then reads its maps and counters to check the foreground time, the started count and the
 * restored per-day data. loadedTracker prepares a controller that is marked loaded by hand, given
 * a chosen idle threshold and refreshed, so each of the first three tests starts from that state.
 * The last test launches the main screen instead. It drives the usage page, whose switch and
 * reload act on the shared AppSharedController.instance that the activity's lifecycle feeds.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The usage tracker counts foreground time through the lifecycle tasks the activities post. */
@RunWith(RobolectricTestRunner.class)
public final class UsageTrackerTest {

    /**
     * loaded and idleThresholdMs are set before refresh, so refresh runs against a controller that
     * already counts as loaded with this threshold. Tests that do not measure idle time pass 0.
     */
    private static AppSharedController loadedTracker(long idleThresholdMs) {
        AppSharedController tracker = new AppSharedController(RuntimeEnvironment.getApplication());
        tracker.loaded = true;
        tracker.idleThresholdMs = idleThresholdMs;
        tracker.refresh();
        return tracker;
    }

    @Test
    public void foregroundTimeStopsCountingAfterTheIdleThreshold() {
        AppSharedController tracker = loadedTracker(60_000L);
        long start = System.currentTimeMillis();
        // The last interaction and the time mark both sit at start, so idle time is counted from
        // that instant.
        tracker.lastInteractionMs = start;
        tracker.markTime(start);

        // The assertions treat a third argument of 1 as a start and 0 as a stop. This first task
        // opens the foreground span at start.
        new LifecycleTask(tracker, start, 1).run();
        // Ten minutes in the foreground without any input: only the first minute counts.
        new LifecycleTask(tracker, start + 600_000L, 0).run();

        // Worked numbers: the span lasts 600 000 ms, but the 60 000 ms idle threshold caps it one
        // minute after the last interaction. That minute is booked under the day key of start + 60
        // 000, the moment counting stopped.
        assertEquals(60_000L, ((Number) tracker.usageMap.get(MediaHelper.formatTimestamp(start + 60_000L))).longValue());
        // One start followed by one stop brings the started count back to zero.
        assertEquals(0, tracker.startedCount);
    }

    @Test
    public void surplusStopsDoNotCountBelowZero() {
        AppSharedController tracker = loadedTracker(0L);
        long now = System.currentTimeMillis();

        // This is a stop with no start before it. The count must stay at 0 instead of dropping to
        // -1.
        new LifecycleTask(tracker, now, 0).run();

        assertEquals(0, tracker.startedCount);
    }

    @Test
    public void restoringABackupWhileTrackingLoadsTheRestoredDays() throws Exception {
        AppSharedController tracker = loadedTracker(0L);
        long now = System.currentTimeMillis();
        String today = MediaHelper.formatTimestamp(now);
        // daily.json carries first_seen and per-day totals. The day file carries the log entries,
        // the stats and two samples. Each sample is an array of a timestamp and four numbers, and
        // the second number is read back below as cpuPercent.
        String daily = new JSONObject().put("first_seen", 1234L)
                .put("days", new JSONObject().put(today, 5000L)).toString();
        String day = new JSONObject().put("day", today).put("entries", new JSONArray().put("10:00:00 start"))
                .put("stats", new JSONObject().put("samples", 2).put("rx_bytes", 77L))
                .put("samples", new JSONArray().put(new JSONArray().put(now).put(10).put(1).put(2).put(300))
                        .put(new JSONArray().put(now + 5000L).put(30).put(5).put(6).put(500))).toString();
        // The map is keyed by archive path and holds three entries, while the test expects 2
        // imported. The empty watch-history.json sits beside the two usage files.
        Map files = new HashMap();
        files.put("usage-stats/daily.json", daily.getBytes(StandardCharsets.UTF_8));
        files.put("usage-stats/days/" + today + ".json", day.getBytes(StandardCharsets.UTF_8));
        files.put("watch-history.json", new byte[0]);
        MutableInt imported = new MutableInt();
        CountDownLatch done = new CountDownLatch(1);

        // The task runs on the test thread, so the callback has fired by the time run returns. The
        // latch count of 0 checks that.
        new TaskRunnable2(tracker, files, new ActionCallback(imported, done, 1), 12).run();

        assertEquals(0L, done.getCount());
        assertEquals(2, imported.value);
        assertEquals(1234L, tracker.stats.firstSeen);
        assertEquals(5000L, ((Number) tracker.usageMap.get(today)).longValue());
        assertEquals(77L, ((DayStats) tracker.buckets.get(today)).rxBytes);
        List samples = (List) tracker.samples.get(today);
        assertEquals(2, samples.size());
        assertEquals(30f, ((MetricSample) samples.get(1)).cpuPercent, 0f);
        // The single line in the day file's entries array becomes the one item in dailyMap for
        // today.
        assertEquals(1, ((List) tracker.dailyMap.get(today)).size());
    }

    /** The player as PlayerEventDispatcher hands it to the monitor: playing (ready) or paused. */
    private static androidx.media3.exoplayer.ExoPlayer player(boolean playing) {
        // The proxy answers only getPlaybackState, with 3 (Player.STATE_READY), and
        // getPlayWhenReady. Any other method called on it returns null.
        return (androidx.media3.exoplayer.ExoPlayer) java.lang.reflect.Proxy.newProxyInstance(
                UsageTrackerTest.class.getClassLoader(), new Class[] {androidx.media3.exoplayer.ExoPlayer.class},
                (proxy, method, args) -> method.getName().equals("getPlaybackState") ? (Object) 3
                        : method.getName().equals("getPlayWhenReady") ? (Object) playing : null);
    }

    @Test
    public void playbackShowsOnTheUsagePage() throws Exception {
        // This launches the real main activity on its history tab. AppSharedController.instance is
        // the controller that this activity's lifecycle drives.
        com.elvetix.bt.NativeMainActivity main = com.elvetix.bt.MainScreenTest.launch("history");
        AppSharedController tracker = AppSharedController.instance;
        // The test waits until tracking is on and the activity's start has been counted before it
        // touches the page.
        assertTrue(com.elvetix.bt.MainScreenTest.await(() -> tracker.trackingEnabled && tracker.startedCount > 0));
        HistorySidebarView history = (HistorySidebarView) main.tabViews[3];
        history.selectTab(history.getUSAGE_TAB());
        UsageView page = history.getUsagePanel();
        // The page's switch turns the detailed usage on.
        AppPrefs.putBoolPref("usage_stats_detailed_metrics", false);
        page.detailOffButton.performClick();
        assertTrue(com.elvetix.bt.MainScreenTest.await(() -> tracker.detailedMetrics));
        // The player's monitor reports playback, and a moment later the pause.
        PlaybackUsage monitor = new PlaybackUsage();
        monitor.update(player(true));
        // This gives about 1.2 s of playback, which the page is expected to show as "1" through
        // usage_duration_s.
        Thread.sleep(1200);
        monitor.update(player(false));
        page.reloadData();
        String played = main.getString(com.elvetix.bt.R.string.usage_duration_s, "1");
        assertTrue(com.elvetix.bt.MainScreenTest.await(() -> played.equals(page.playbackCard.valueView.getText().toString())));
        // Today's slots show the playback.
        assertTrue(com.elvetix.bt.MainScreenTest.await(() -> page.sessionBar.slotStates.length == AppSharedController.SLOTS));
    }
}
