package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app usage tracker. It counts the time the app spends in the foreground per day, leaving out
 * stretches longer than the idle threshold without user input, logs the foreground transitions of
 * each day, and keeps the traffic baselines. All of its work runs on its own handler thread; the
 * stats live in files/usage_stats (daily.json, and one file per day under days/).
 */
public final class AppSharedController {
    private static final String TAG = "UsageStatsTracker";
    /** While in the foreground the counted time is saved once a minute. */
    public static final long CHECK_INTERVAL_MS = 60_000L;

    /** The one tracker, created by {@link #shared} when the app starts. */
    public static volatile AppSharedController instance;
    public static final SingletonInitializer shared = new SingletonInitializer();

    public final Context context;
    public final Handler handler;
    /** The main thread's handler: snapshots go back to the usage page through it. */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final UsageCounters counters = new UsageCounters();
    public final UsageStats stats = new UsageStats();
    /** The foreground session: when it started and up to when its time is counted. */
    public final Session session = new Session();
    /** Counted foreground milliseconds per day. */
    public final LinkedHashMap usageMap = new LinkedHashMap();
    /** The transitions logged per day; only today's are kept in memory. */
    public final LinkedHashMap dailyMap = new LinkedHashMap();

    /** Set once the saved stats are loaded; until then nothing is counted or saved. */
    public boolean loaded;
    /** Set by a reset, which saves the emptied stats even before a load. */
    public boolean initialized;
    public boolean trackingEnabled;
    public boolean detailedMetrics;
    public long idleThresholdMs;
    /** Activities started and not yet stopped. */
    public int startedCount;
    public boolean startPosted;
    /** The last key or touch input, in wall-clock milliseconds. */
    public long lastInteractionMs;
    /** The player reported playback as running. */
    public boolean playing;

    /** Detailed metrics: CPU, memory and traffic sampled every 5 s while in the foreground. */
    public static final int MAX_DAYS = 30;
    /** Set while the sampler runs; clearing it ends the loop. */
    public boolean tracking;
    /** Set once the sampler has loaded the saved day figures and taken its first reading. */
    public boolean ready;
    /** Set once the saved day figures are in buckets. */
    public boolean bucketsLoaded;
    /** A day's usage slots: 288 of five minutes. */
    public static final int SLOTS = 288;
    public static final int SLOT_MS = 300_000;
    /** Set by a sample that is not saved yet. */
    public boolean dirty;
    /** Detailed figures per day, oldest first. */
    public final LinkedHashMap buckets = new LinkedHashMap();
    /** Today's samples; other days are read from their files. */
    public final java.util.HashMap samples = new java.util.HashMap();
    private String sampleDay;
    /** The sampler loop (ScheduledTask's tracker step). */
    public final ScheduledTask samplerTask = new ScheduledTask(15, this);

    /** Saves the time counted so far while the app is in the foreground, once a minute. */
    public final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            if (startedCount > 0 && trackingEnabled) {
                accumulate(System.currentTimeMillis());
                persist();
                handler.postDelayed(this, CHECK_INTERVAL_MS);
            }
        }
    };

    /** Runs once per foreground entry: takes fresh traffic readings and saves the new session. */
    public final Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            startPosted = false;
            counters.sampleTrafficRate(true);
            counters.sampleTrafficRate(false);
            persist();
        }
    };

    public AppSharedController(Context context) {
        this.context = context;
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        this.handler = new Handler(thread.getLooper());
        this.lastInteractionMs = System.currentTimeMillis();
    }

    /** The foreground session's bounds, in wall-clock milliseconds; 0 while none is open. */
    public static final class Session {
        public long startMs;
        public long lastMs;
        /** When the current playback started; 0 while nothing plays. */
        public long startedAt;
    }

    /**
     * Reports user input from a window of the app. The time since the last input counts again
     * only from here when it was longer than the idle threshold.
     */
    public void release() {
        final long now = System.currentTimeMillis();
        handler.post(() -> {
            if (trackingEnabled && startedCount > 0) {
                accumulate(now);
            }
            lastInteractionMs = now;
        });
    }

    /**
     * Adds the time since the last counted moment to today's total, then moves that moment to
     * now. Only foreground time counts, and none after the idle threshold has passed without
     * input (while the player reports playback, watching counts as use); coming back to the
     * foreground counts as input. With detailed metrics on, the day's figures split the same time
     * into playing, in the app without playing and idle, and mark it in the day's five-minute slots.
     */
    public void accumulate(long now) {
        long last = session.lastMs;
        session.lastMs = now;
        if (startedCount <= 0) {
            lastInteractionMs = now;
            return;
        }
        if (last <= 0 || now <= last) {
            return;
        }
        long end = idleThresholdMs > 0 && !playing ? Math.min(now, lastInteractionMs + idleThresholdMs) : now;
        if (end > last) {
            if (detailedMetrics) {
                markSlots(last, end, playing ? SlotState.PLAY : SlotState.ACTIVE);
            }
            String day = MediaHelper.formatTimestamp(end);
            Object total = usageMap.get(day);
            long sum = (total instanceof Number ? ((Number) total).longValue() : 0L) + (end - last);
            usageMap.put(day, sum);
        }
        if (detailedMetrics) {
            markSlots(Math.max(last, end), now, SlotState.IDLE);
        }
    }

    /**
     * Counts [from, to) as state in the figures of its day(s): the time goes to the state's total
     * and into the five-minute slots it covers. A slot's transitions hold the state in the low two
     * bits and the start in the slot (ms) above them; slotEnds says where its last one ends (a gap
     * since then is marked NONE first). A state that goes on where the slot's last one ends only
     * moves that end.
     */
    private void markSlots(long from, long to, SlotState state) {
        while (from < to) {
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.setTimeInMillis(from);
            int inDay = ((calendar.get(java.util.Calendar.HOUR_OF_DAY) * 60 + calendar.get(java.util.Calendar.MINUTE)) * 60
                    + calendar.get(java.util.Calendar.SECOND)) * 1000 + calendar.get(java.util.Calendar.MILLISECOND);
            int slot = Math.min(inDay / SLOT_MS, SLOTS - 1);
            int offset = inDay - slot * SLOT_MS;
            long chunkEnd = Math.min(to, from + (SLOT_MS - offset));
            DayStats stats = dayStats(MediaHelper.formatTimestamp(from));
            long length = chunkEnd - from;
            if (state == SlotState.PLAY) {
                stats.playbackMs += length;
            } else if (state == SlotState.IDLE) {
                stats.idleMs += length;
            } else {
                stats.nonPlaybackMs += length;
            }
            if (stats.slotStates.length != SLOTS || stats.slotEnds.length != SLOTS) {
                stats.slotStates = new int[SLOTS][];
                java.util.Arrays.fill(stats.slotStates, new int[0]);
                stats.slotEnds = new int[SLOTS];
                java.util.Arrays.fill(stats.slotEnds, -1);
            }
            int[] row = stats.slotStates[slot];
            int lastEnd = stats.slotEnds[slot];
            if (row.length > 0 && lastEnd < offset) {
                row = java.util.Arrays.copyOf(row, row.length + 1);
                row[row.length - 1] = (lastEnd << 2) | SlotState.NONE.ordinal();
            }
            if (row.length == 0 || (row[row.length - 1] & 3) != state.ordinal() || lastEnd > offset) {
                row = java.util.Arrays.copyOf(row, row.length + 1);
                row[row.length - 1] = (offset << 2) | state.ordinal();
            }
            stats.slotStates[slot] = row;
            stats.slotEnds[slot] = (int) (offset + length);
            dirty = true;
            from = chunkEnd;
        }
    }

    /** The figures of day, a new record when it has none yet (the saved days are loaded first). */
    private DayStats dayStats(String day) {
        loadBuckets();
        Object bucket = buckets.get(day);
        if (bucket == null) {
            // The oldest bucket is evicted before a new day's bucket is added.
            evictOldest();
            bucket = new DayStats(day);
            buckets.put(day, bucket);
        }
        return (DayStats) bucket;
    }

    /** The saved day figures, read once (before the first one is added to or sampled). */
    private void loadBuckets() {
        if (bucketsLoaded) {
            return;
        }
        bucketsLoaded = true;
        buckets.clear();
        buckets.putAll(loadDayStats());
        while (buckets.size() > MAX_DAYS) {
            evictOldest();
        }
    }

    /**
     * Takes one detailed sample at now (the sampler's step, run every 5 s while tracking): adds
     * CPU, traffic and memory to the day's figures and keeps the sample in the day's list.
     */
    public void recordDetailed(long now) {
        if (!ready) {
            return;
        }
        // The time split goes up to the sample too, so the usage page sees playback while it runs.
        if (trackingEnabled) {
            accumulate(now);
        }
        updateDay(now);
        String day = MediaHelper.formatTimestamp(now);
        Object bucket = buckets.get(day);
        if (bucket == null) {
            // The oldest bucket is evicted before a new day's bucket is added.
            evictOldest();
            bucket = new DayStats(day);
            buckets.put(day, bucket);
        }

        DayStats stats = (DayStats) bucket;
        try {
            ProcessStatsSnapshot sample = counters.snapshot();
            float cpuPercent = sample.cpuPercent;
            if (cpuPercent > stats.maxCpuPercent) {
                stats.maxCpuPercent = cpuPercent;
            }

            stats.cpuPercentSum += cpuPercent;
            stats.sampleCount++;
            stats.rxBytes += sample.deltaRxBytes;
            stats.txBytes += sample.deltaTxBytes;
            long pssKb = sample.pssKb;
            if (pssKb > stats.maxPssKb) {
                stats.maxPssKb = pssKb;
            }

            stats.pssSumKb += pssKb;
            stats.pssSampleCount++;
            String statsDay = stats.day;
            Object daySamples = samples.get(statsDay);
            if (daySamples == null) {
                daySamples = new ArrayList();
                samples.put(statsDay, daySamples);
            }

            List sampleList = (List) daySamples;
            sampleList.add(new MetricSample(sample.cpuPercent, sample.rxKbps, sample.txKbps, now, pssKb));
            // Keeps the newest 4000 samples per day, about 5.5 hours at 5 s. With 4003
            // samples, the first 3 are dropped.
            if (sampleList.size() > 4000) {
                sampleList.subList(0, sampleList.size() - 4000).clear();
            }

            // Only a successful sample marks the stats dirty. A failure is logged, and
            // sampling continues.
            dirty = true;
        } catch (Exception e) {
            Log.w("UsageStatsTracker", "sample failed: " + e.getMessage());
        }
    }

    /** The detailed samples saved for day in usage_stats/days/{day}.json; empty when none. */
    public ArrayList loadSamples(String day) {
        ArrayList list = new ArrayList();
        JSONObject root = readJson(new File(new File(new File(context.getFilesDir(), "usage_stats"), "days"), day + ".json"));
        JSONArray points = root != null ? root.optJSONArray("samples") : null;
        if (points != null) {
            for (int i = 0; i < points.length(); i++) {
                JSONArray point = points.optJSONArray(i);
                if (point != null) {
                    list.add(new MetricSample((float) point.optDouble(1, 0), point.optInt(2, 0), point.optInt(3, 0),
                            point.optLong(0, 0L), point.optLong(4, 0L)));
                }
            }
        }
        return list;
    }

    /** The detailed figures saved per day in usage_stats/days (their "stats"), oldest first. */
    public LinkedHashMap loadDayStats() {
        LinkedHashMap map = new LinkedHashMap();
        File daysDir = new File(new File(context.getFilesDir(), "usage_stats"), "days");
        String[] names = daysDir.list();
        if (names != null) {
            java.util.Arrays.sort(names);
            for (String name : names) {
                if (!name.endsWith(".json")) {
                    continue;
                }
                JSONObject root = readJson(new File(daysDir, name));
                JSONObject figures = root != null ? root.optJSONObject("stats") : null;
                if (figures != null) {
                    String day = name.substring(0, name.length() - 5);
                    DayStats stats = new DayStats(day);
                    stats.maxCpuPercent = (float) figures.optDouble("max_cpu", 0);
                    stats.cpuPercentSum = (float) figures.optDouble("cpu_sum", 0);
                    stats.sampleCount = figures.optInt("samples", 0);
                    stats.rxBytes = figures.optLong("rx_bytes", 0L);
                    stats.txBytes = figures.optLong("tx_bytes", 0L);
                    stats.maxPssKb = figures.optLong("max_pss_kb", 0L);
                    stats.pssSumKb = figures.optLong("pss_sum_kb", 0L);
                    stats.pssSampleCount = figures.optInt("pss_samples", 0);
                    // The time split and the slots under the day record's names (BaseModel.parseProcessStats).
                    DayStats times = BaseModel.parseProcessStats(figures);
                    stats.playbackMs = times.playbackMs;
                    stats.nonPlaybackMs = times.nonPlaybackMs;
                    stats.idleMs = times.idleMs;
                    stats.slotStates = times.slotStates;
                    stats.slotEnds = times.slotEnds;
                    map.put(day, stats);
                }
            }
        }
        return map;
    }

    /** The samples as saved in a day file: [time, cpu, rx, tx, memory] each. */
    private static JSONArray samplesJson(java.util.Collection list) {
        JSONArray points = new JSONArray();
        for (Object item : list) {
            MetricSample sample = (MetricSample) item;
            try {
                points.put(new JSONArray().put(sample.timeMs).put(sample.cpuPercent)
                        .put(sample.rxKbps).put(sample.txKbps).put(sample.memoryKb));
            } catch (Exception e) {
                Log.w(TAG, "bad sample: " + e.getMessage());
            }
        }
        return points;
    }

    /** The bytes the usage files take on disk. */
    public long estimateDiskBytes() {
        long total = 0L;
        File dir = new File(context.getFilesDir(), "usage_stats");
        File[] files = dir.listFiles();
        File[] dayFiles = new File(dir, "days").listFiles();
        for (File[] group : new File[][] {files, dayFiles}) {
            if (group != null) {
                for (File file : group) {
                    if (file.isFile()) {
                        total += file.length();
                    }
                }
            }
        }
        return total;
    }

    /** Ends the playback session: logs why, saved at once when persistNow is set. */
    public void finishSession(String reason, boolean persistNow) {
        playing = false;
        session.startedAt = 0L;
        logTransition(reason, persistNow);
    }

    /** Moves the counted moment to now without counting the time before it. */
    public void markTime(long now) {
        session.lastMs = now;
    }

    /** Logs a foreground transition into today's list; saved at once when persistNow is set. */
    public void logTransition(String event, boolean persistNow) {
        long now = System.currentTimeMillis();
        Log.i(TAG, event);
        String day = MediaHelper.formatTimestamp(now);
        Object entries = dailyMap.get(day);
        if (entries == null) {
            entries = new ArrayList();
            dailyMap.put(day, entries);
        }
        String time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(now));
        ((List) entries).add(time + " " + event);
        if (persistNow) {
            persist();
        }
    }

    /** Starts the per-minute save and, with detailed metrics on, the sampler. */
    public void startTimer() {
        handler.removeCallbacks(checkRunnable);
        handler.postDelayed(checkRunnable, CHECK_INTERVAL_MS);
        handler.removeCallbacks(samplerTask);
        tracking = detailedMetrics;
        if (tracking) {
            handler.post(samplerTask);
        }
    }

    public void cancelTimer() {
        handler.removeCallbacks(checkRunnable);
        tracking = false;
        handler.removeCallbacks(samplerTask);
    }

    /**
     * The sampler's first step: restores the saved day figures, takes the reading the next CPU
     * and traffic deltas are measured from, and schedules the first sample.
     */
    public void initialize() {
        if (!ready) {
            loadBuckets();
            counters.snapshot();
            ready = true;
        }
        handler.removeCallbacks(samplerTask);
        handler.postDelayed(samplerTask, 5000L);
    }

    /** On a new day the samples of the previous one are saved and dropped from memory. */
    public void updateDay(long now) {
        String day = MediaHelper.formatTimestamp(now);
        if (!day.equals(sampleDay)) {
            if (sampleDay != null && dirty) {
                persist();
                dirty = false;
            }
            samples.keySet().retainAll(java.util.Collections.singleton(day));
            sampleDay = day;
        }
    }

    /** Drops the oldest day's figures, so at most MAX_DAYS days are kept. */
    public void evictOldest() {
        if (buckets.size() < MAX_DAYS) {
            return;
        }
        Iterator it = buckets.keySet().iterator();
        if (it.hasNext()) {
            String day = (String) it.next();
            it.remove();
            new File(new File(new File(context.getFilesDir(), "usage_stats"), "days"), day + ".json").delete();
        }
    }

    public void flush() {
        persist();
    }

    /**
     * Applies the loaded settings: counting starts now, and when the app is already in the
     * foreground its session opens here.
     */
    public void refresh() {
        trackingEnabled = loaded;
        if (!trackingEnabled) {
            cancelTimer();
            return;
        }
        long now = System.currentTimeMillis();
        markTime(now);
        if (startedCount > 0) {
            if (session.startMs == 0L) {
                session.startMs = now;
            }
            startTimer();
        }
    }

    /**
     * Writes daily.json (the baselines and the per-day totals) and today's transitions. Nothing
     * is written before the saved stats are loaded or reset, so they are never overwritten with
     * empty ones.
     */
    public void persist() {
        if (!loaded && !initialized) {
            return;
        }
        try {
            File dir = new File(context.getFilesDir(), "usage_stats");
            File daysDir = new File(dir, "days");
            daysDir.mkdirs();
            JSONObject root = new JSONObject();
            root.put("first_seen", stats.firstSeen);
            root.put("reset_time", stats.resetTime);
            root.put("rx_base", stats.rxBase);
            root.put("tx_base", stats.txBase);
            root.put("last_rx", stats.lastRx);
            root.put("last_tx", stats.lastTx);
            JSONObject days = new JSONObject();
            for (Object entry : usageMap.entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                days.put((String) e.getKey(), ((Number) e.getValue()).longValue());
            }
            root.put("days", days);
            writeText(new File(dir, "daily.json"), root.toString());
            java.util.LinkedHashSet days2 = new java.util.LinkedHashSet(dailyMap.keySet());
            days2.addAll(buckets.keySet());
            for (Object key : days2) {
                String dayId = (String) key;
                JSONObject day = new JSONObject();
                day.put("day", dayId);
                Object entries = dailyMap.get(dayId);
                if (entries == null) {
                    entries = loadDailyEntries(context, dayId);
                }
                day.put("entries", new JSONArray((List) entries));
                DayStats stats = (DayStats) buckets.get(dayId);
                if (stats != null) {
                    JSONObject figures = new JSONObject();
                    figures.put("max_cpu", stats.maxCpuPercent);
                    figures.put("cpu_sum", stats.cpuPercentSum);
                    figures.put("samples", stats.sampleCount);
                    figures.put("rx_bytes", stats.rxBytes);
                    figures.put("tx_bytes", stats.txBytes);
                    figures.put("max_pss_kb", stats.maxPssKb);
                    figures.put("pss_sum_kb", stats.pssSumKb);
                    figures.put("pss_samples", stats.pssSampleCount);
                    figures.put("playMs", stats.playbackMs);
                    figures.put("nonPlayMs", stats.nonPlaybackMs);
                    figures.put("idleMs", stats.idleMs);
                    JSONArray slotTrans = new JSONArray();
                    for (int[] slot : stats.slotStates) {
                        JSONArray codes = new JSONArray();
                        for (int code : slot) {
                            codes.put(code);
                        }
                        slotTrans.put(codes);
                    }
                    figures.put("slotTrans", slotTrans);
                    figures.put("slotEnds", new JSONArray(stats.slotEnds));
                    day.put("stats", figures);
                }
                Object daySamples = samples.get(dayId);
                if (daySamples != null) {
                    day.put("samples", samplesJson((List) daySamples));
                } else {
                    // Only today's samples are in memory: another day keeps the ones it saved.
                    JSONObject saved = readJson(new File(daysDir, dayId + ".json"));
                    JSONArray points = saved != null ? saved.optJSONArray("samples") : null;
                    if (points != null) {
                        day.put("samples", points);
                    }
                }
                writeText(new File(daysDir, dayId + ".json"), day.toString());
            }
            dirty = false;
        } catch (Exception e) {
            Log.w(TAG, "persist failed: " + e.getMessage());
        }
    }

    /** The baselines saved in daily.json, or null when there are none. */
    public static UsageStats loadUsageStats(Context context) {
        JSONObject root = readJson(new File(new File(context.getFilesDir(), "usage_stats"), "daily.json"));
        if (root == null) {
            return null;
        }
        UsageStats saved = new UsageStats();
        saved.firstSeen = root.optLong("first_seen", 0L);
        saved.resetTime = root.optLong("reset_time", 0L);
        saved.rxBase = root.optLong("rx_base", -1L);
        saved.txBase = root.optLong("tx_base", -1L);
        saved.lastRx = root.optLong("last_rx", -1L);
        saved.lastTx = root.optLong("last_tx", -1L);
        return saved;
    }

    /** The per-day totals saved in daily.json; empty when there are none. */
    public static LinkedHashMap loadUsageMap(Context context) {
        LinkedHashMap map = new LinkedHashMap();
        JSONObject root = readJson(new File(new File(context.getFilesDir(), "usage_stats"), "daily.json"));
        JSONObject days = root != null ? root.optJSONObject("days") : null;
        if (days != null) {
            Iterator keys = days.keys();
            while (keys.hasNext()) {
                String day = (String) keys.next();
                map.put(day, days.optLong(day, 0L));
            }
        }
        return map;
    }

    /** The transitions saved for day; empty when there are none. */
    public static ArrayList loadDailyEntries(Context context, String day) {
        ArrayList list = new ArrayList();
        File file = new File(new File(new File(context.getFilesDir(), "usage_stats"), "days"), day + ".json");
        JSONObject root = readJson(file);
        JSONArray entries = root != null ? root.optJSONArray("entries") : null;
        if (entries != null) {
            for (int i = 0; i < entries.length(); i++) {
                list.add(entries.optString(i, ""));
            }
        }
        return list;
    }

    private static JSONObject readJson(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.w(TAG, "unreadable " + file.getName() + ": " + e.getMessage());
            return null;
        }
    }

    /** Writes through a temporary file, so a crash never leaves a half-written file. */
    private static void writeText(File file, String text) throws IOException {
        File tmp = new File(file.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("cannot replace " + file);
        }
    }
}
