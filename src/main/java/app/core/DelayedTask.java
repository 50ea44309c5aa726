package app.core;

import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;

/**
 * Sends an analytics event for the player. Kind 0 sends event 1007. Any other kind sends 1013 and
 * then clears audioCounters.
 * <p>
 * Both are steps of media3's audio event dispatcher: the player's own audio listener (media3's
 * ExoPlayer component listener) sends the event and, on disable, drops its audio counters.
 */
public final class DelayedTask implements Runnable {
    public final int kind;
    public final HandlerDispatcher connection;
    public final DecoderCounters listener;
    
    public DelayedTask(HandlerDispatcher connection, DecoderCounters listener, int kind) {
        this.kind = kind;
        this.connection = connection;
        this.listener = listener;
    }
    
    @Override
    public final void run() {
        switch(kind) {
            case 0: {
                ((AudioRendererEventListener) connection.listener).onAudioEnabled(this.listener);
                break;
            }
            default: {
                DecoderCounters listener = this.listener;
                // empty block only waits for pending updates on the counters
                synchronized(listener){
                }
                // The event is timed against the playing period, not the reading one; the
                // counters are dropped only after the event holding them is queued.
                ((AudioRendererEventListener) connection.listener).onAudioDisabled(listener);
                break;
            }
        }
    }
}
