/*
 * A Runnable that applies one lifecycle event, identified by mode and timestamp, to the shared
 * AppSharedController. Mode 0 handles a stop, mode 1 a start, and any other mode only records the
 * time. startedCount counts starts minus stops and is kept from going below zero. A start arriving
 * at zero begins a foreground session, and a stop that brings the count to zero ends it. Time is
 * accumulated into the tracker only while trackingEnabled is set; all state touched here belongs
 * to the tracker.
 */
package app.core;

public final class LifecycleTask implements Runnable {
    public final int mode;
    public final AppSharedController tracker;
    public final long timestampMs;

    public LifecycleTask(AppSharedController appLifecycleTracker, long j, int i) {
        this.mode = i;
        this.tracker = appLifecycleTracker;
        this.timestampMs = j;
    }

    @Override
    public final void run() {
        int i = this.mode;
        AppSharedController appLifecycleTracker = this.tracker;
        long j = this.timestampMs;
        switch (i) {
            case 0:
                if (appLifecycleTracker.trackingEnabled)
                    appLifecycleTracker.accumulate(j);
                // The count is floored at 0, so an extra stop leaves it at 0 and still runs the
                // background handling below.
                int i2 = appLifecycleTracker.startedCount - 1;
                if (i2 < 0)
                    i2 = 0;
                appLifecycleTracker.startedCount = i2;
                if (i2 == 0) {
                    appLifecycleTracker.logTransition("app-background", true);
                    // Ending the session clears its start time, cancels the timer and any pending
                    // check, then flushes the accumulated data.
                    appLifecycleTracker.session.startMs = 0L;
                    appLifecycleTracker.cancelTimer();
                    appLifecycleTracker.handler.removeCallbacks(appLifecycleTracker.checkRunnable);
                    appLifecycleTracker.flush();
                    return;
                }
                return;
            case 1:
                if (appLifecycleTracker.trackingEnabled) {
                    appLifecycleTracker.accumulate(j);
                } else {
                    // When tracking is off, the timestamp is only marked, not added to the totals.
                    appLifecycleTracker.markTime(j);
                }
                if (appLifecycleTracker.startedCount == 0) {
                    if (appLifecycleTracker.trackingEnabled) {
                        appLifecycleTracker.logTransition("foreground-start", true);
                        appLifecycleTracker.session.startMs = j;
                        // The startPosted flag stops startRunnable from being queued a second time
                        // while the flag remains set.
                        if (!appLifecycleTracker.startPosted) {
                            appLifecycleTracker.startPosted = true;
                            appLifecycleTracker.handler.post(appLifecycleTracker.startRunnable);
                        }
                        appLifecycleTracker.startTimer();
                    } else {
                        // With tracking disabled, a foreground start cancels the timer and pending
                        // checks instead of starting them.
                        appLifecycleTracker.cancelTimer();
                        appLifecycleTracker.handler.removeCallbacks(appLifecycleTracker.checkRunnable);
                    }
                }
                // The increment comes after the zero check, so the check sees the count as it was
                // before this start.
                appLifecycleTracker.startedCount++;
                return;
            default:
                if (appLifecycleTracker.trackingEnabled) {
                    appLifecycleTracker.accumulate(j);
                    // Other modes only advance lastMs, and only while tracking.
                    appLifecycleTracker.session.lastMs = j;
                    return;
                }
                return;
        }
    }
}
