package app.core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The usage tracker counts foreground time through the lifecycle tasks the activities post. */
@RunWith(RobolectricTestRunner.class)
public final class UsageTrackerTest {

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
        tracker.lastInteractionMs = start;
        tracker.markTime(start);

        new LifecycleTask(tracker, start, 1).run();
        // Ten minutes in the foreground without any input: only the first minute counts.
        new LifecycleTask(tracker, start + 600_000L, 0).run();

        assertEquals(60_000L, ((Number) tracker.usageMap.get(MediaHelper.formatTimestamp(start + 60_000L))).longValue());
        assertEquals(0, tracker.startedCount);
    }

    @Test
    public void surplusStopsDoNotCountBelowZero() {
        AppSharedController tracker = loadedTracker(0L);
        long now = System.currentTimeMillis();

        new LifecycleTask(tracker, now, 0).run();

        assertEquals(0, tracker.startedCount);
    }

    @Test
    public void reloadAfterAMigrationMergesRawSamplesIntoTheDayFilesAndKeepsTheSavedFirstSeen() {
        AppSharedController tracker = loadedTracker(0L);
        long now = System.currentTimeMillis();
        String today = MediaHelper.formatTimestamp(now);
        tracker.stats.firstSeen = 1234L;
        tracker.buckets.put(today, new DayStats(today));
        tracker.samples.put(today, new ArrayList(Arrays.asList(new MetricSample(10f, 1, 2, now, 300L))));
        tracker.persist();
        Map raw = new HashMap();
        // The first raw sample has the time of the saved one and is skipped.
        raw.put(today, Arrays.asList(new MetricSample(20f, 3, 4, now, 400L), new MetricSample(30f, 5, 6, now + 5000L, 500L)));
        MutableInt added = new MutableInt();
        CountDownLatch done = new CountDownLatch(1);

        new TaskRunnable2(tracker, raw, new ActionCallback(added, done, 1), 12).run();

        assertEquals(0L, done.getCount());
        assertEquals(1, added.value);
        List samples = (List) tracker.samples.get(today);
        assertEquals(2, samples.size());
        assertEquals(10f, ((MetricSample) samples.get(0)).cpuPercent, 0f);
        assertEquals(30f, ((MetricSample) samples.get(1)).cpuPercent, 0f);
        assertEquals(1234L, tracker.stats.firstSeen);
    }
}
