package app.core;

import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

/**
 * kind 0 reports decoderStats through a fresh snapshot with event 1015. Any other kind reports it
 * with event 1020, using the current state, and then drops the player surface.
 * <p>
 * Both are steps of media3's video event dispatcher: the player's own video listener (media3's
 * ExoPlayer component listener) sends the analytics event and, on disable, clears its surface.
 */
public final class SyncTask implements Runnable {
    public final int kind;
    public final HandlerDispatcher owner;
    public final DecoderCounters request;

    public SyncTask(HandlerDispatcher handlerDispatcher, DecoderCounters decoderStats, int kind) {
        this.kind = kind;
        this.owner = handlerDispatcher;
        this.request = decoderStats;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                HandlerDispatcher handlerDispatcher = this.owner;
                DecoderCounters decoderStats = this.request;
                ((VideoRendererEventListener) handlerDispatcher.listener).onVideoEnabled(decoderStats);
                return;
            }
            default: {
                HandlerDispatcher handlerDispatcher = this.owner;
                DecoderCounters decoderStats = this.request;
                // Acquire the lock so updates made by other threads are visible before reporting.
                synchronized (decoderStats) {
                }
                // The listener reports from the current state and clears the surface only after
                // the event has been sent.
                ((VideoRendererEventListener) handlerDispatcher.listener).onVideoDisabled(decoderStats);
                return;
            }
        }
    }
}
