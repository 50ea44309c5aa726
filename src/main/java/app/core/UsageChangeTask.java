package app.core;

/**
 * Runs on the usage tracker's handler when a use of the app starts or stops at {@code timeMs}
 * (kind 2: playback, posted by PlaybackUsage). The time up to the change is counted, the change
 * counts as use (it restarts the idle clock, so watching without pressing keys is not idle time),
 * and it goes into today's transition log.
 */
public final class UsageChangeTask implements Runnable {
    public final AppSharedController controller;
    public final long timeMs;
    public final boolean active;
    public final int kind;

    public UsageChangeTask(AppSharedController controller, long timeMs, boolean active, int kind) {
        this.controller = controller;
        this.timeMs = timeMs;
        this.active = active;
        this.kind = kind;
    }

    @Override
    public final void run() {
        AppSharedController controller = this.controller;
        controller.accumulate(timeMs);
        controller.lastInteractionMs = timeMs;
        controller.logTransition(active ? "playback start" : "playback stop", false);
    }
}
