package app.core;

/**
 * A change to the usage tracker, run on its handler thread. Kind 6 switches the detailed metrics
 * (the usage page's toggle, ActionListener kind 3): the tracker takes the value and restarts its
 * timers and sampler accordingly.
 */
public final class TrackerTask implements Runnable {
    public final AppSharedController tracker;
    public final boolean value;
    public final int kind;

    public TrackerTask(AppSharedController tracker, boolean value, int kind) {
        this.tracker = tracker;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        this.tracker.detailedMetrics = this.value;
        this.tracker.refresh();
    }
}
