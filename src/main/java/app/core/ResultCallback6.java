package app.core;

/**
 * A tab page that the main screen's pull-to-refresh gesture can reload: {@link #getState()} is
 * the page's loading indicator that the gesture drags, {@link #deliver} reloads the page and runs
 * onComplete once the load has ended (or at once when none could start), so the gesture ends.
 */
public interface ResultCallback6 {
    OverlayLoader getState();

    void deliver(ItemSource onComplete);
}
