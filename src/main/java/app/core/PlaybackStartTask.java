package app.core;

import com.elvetix.bt.NativePlayerActivity;

/**
 * The plug-in (BLana) play url answer on the UI thread (TaskRunnable 10). An answer for an older
 * request ({@code token} no longer the activity's requestToken) is dropped. A resolved url plays
 * from the resume position and its label (the endpoint, or "prefetched") shows in the log; with no
 * url the {@code fallback} runs instead.
 */
public final class PlaybackStartTask implements Runnable {
    public final NativePlayerActivity activity;
    public final ValueHolder url;
    public final ItemSource fallback;
    public final ValueHolder label;
    public final long token;

    public PlaybackStartTask(NativePlayerActivity activity, ValueHolder url, ItemSource fallback, ValueHolder label, long token) {
        this.activity = activity;
        this.url = url;
        this.fallback = fallback;
        this.label = label;
        this.token = token;
    }

    @Override
    public final void run() {
        NativePlayerActivity activity = this.activity;
        activity.actionPending = false;
        if (this.token != activity.requestToken || activity.isFinishing()) {
            return;
        }
        String playUrl = (String) this.url.value;
        if (playUrl == null) {
            if (this.fallback != null) {
                this.fallback.invoke();
            }
            return;
        }
        activity.logOverlay().info("blana  ▶ " + this.label.value);
        activity.loadStream(playUrl, false, null, activity.resumePositionMs, null, false, 0L);
    }
}
