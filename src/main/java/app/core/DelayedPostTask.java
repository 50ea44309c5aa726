/*
 * Calls BilibiliApi.hateComment once, with the panel's oid, the stored timestamp and the inverse
 * of paused. It then posts a SeekResultRunnable carrying the boolean outcome, the payload and the
 * flags onto CommentPanel.mainHandler(), so the result is handled on that handler's thread.
 */
package app.core;

import org.json.JSONObject;

public final class DelayedPostTask implements Runnable {
    public final CommentPanel state;
    public final long timestamp;
    public final boolean paused;
    public final boolean showControls;
    public final JSONObject payload;

    public DelayedPostTask(CommentPanel state, long timestamp, boolean paused, boolean showControls, JSONObject payload) {
        this.state = state;
        this.timestamp = timestamp;
        this.paused = paused;
        this.showControls = showControls;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // The API receives !paused, while the result runnable gets paused unchanged; both calls
        // pass the constant 1.
        boolean result = BilibiliApi.hateComment(this.state.oid, this.timestamp, !this.paused, 1);
        CommentPanel.mainHandler().post(new SeekResultRunnable(this.state, result, this.showControls, this.payload, this.paused, 1));
    }
}
