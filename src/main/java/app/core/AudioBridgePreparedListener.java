/*
 * Handles MediaPlayer's prepared callback for an AudioBridge: it starts playback only when the
 * bridge's startWhenReady flag is set, ignoring any start failure, then logs "start" or "hold"
 * when a logger is attached.
 */
package app.core;

import android.media.MediaPlayer;

public final class AudioBridgePreparedListener implements MediaPlayer.OnPreparedListener {

    public final AudioBridge owner;

    public AudioBridgePreparedListener ( AudioBridge owner ) {
        this.owner = owner;
    }

    @Override
    public final void onPrepared ( MediaPlayer mp ) {
        AudioBridge bridge = owner;
        if ( bridge.startWhenReady ) {
            try {
                mp.start();
            } catch ( Exception e ) {
            }
        }

        LogOverlay callback = owner.logger;
        if ( callback != null ) {
            callback.info( "audio bridge  MediaPlayer prepared → " + ( owner.startWhenReady ? "start" : "hold" ) );
        }

    }
}
