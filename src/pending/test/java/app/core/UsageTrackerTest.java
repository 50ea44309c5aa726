package app.core;

import static org.junit.Assert.assertEquals;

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
}
