package app.core;

import android.os.Handler;
import android.os.SystemClock;

import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

/**
 * variant is fixed at construction and affects only dispatch. With a null handler every method
 * silently drops the event.
 * <p>
 * This is media3's renderer event dispatcher: listener is the player's own renderer listener (an
 * AudioRendererEventListener for variant 0, a VideoRendererEventListener for the others), and each
 * event is posted to it on handler.
 */
public final class HandlerDispatcher {
    public final Handler handler;
    public final Object listener;
    public final int variant;

    public HandlerDispatcher(Handler handler, Object playerSurfaceCallbacks, int i) {
        this.variant = i;
        this.handler = handler;
        this.listener = playerSurfaceCallbacks;
    }

    /**
     * Variant 0 posts a DelayedTask and any other variant posts a SyncTask. Both first take the
     * callback's lock briefly.
     */
    public final void dispatch(DecoderCounters callback5) {
        switch (this.variant) {
            case 0:
                postToHandler(callback5);
                return;
            default:
                // Briefly takes the argument's lock before posting
                synchronized (callback5) {
                }
                Handler handler = this.handler;
                if (handler != null) {
                    handler.post(new SyncTask(this, callback5, 1));
                    return;
                }
                return;
        }
    }

    public void dispatchTimestamped(Object obj) {
        Handler handler2 = this.handler;
        if (handler2 != null) {
            // The timestamp is taken on the calling thread before posting, so it records when the
            // event arose, not when it runs.
            handler2.post(new PlayerTask7(this, obj, SystemClock.elapsedRealtime(), 13));
        }
    }

    /** The video size changed: the listener hears of it on the handler. */
    public void dispatchEvent(VideoSize eventPayload) {
        Handler handler = this.handler;
        if (handler != null) {
            handler.post(() -> ((VideoRendererEventListener) this.listener).onVideoSizeChanged(eventPayload));
        }
    }

    private final void postToHandler(DecoderCounters callback5) {
        // Briefly takes the argument's lock before posting
        synchronized (callback5) {
        }
        Handler handler = this.handler;
        if (handler != null) {
            handler.post(new DelayedTask(this, callback5, 1));
        }
    }
}
