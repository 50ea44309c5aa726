/*
 * Logs MediaPlayer errors, with their what and extra codes, to the bridge's log overlay when the
 * bridge has one.
 */
package app.core;

import android.media.MediaPlayer;

public final class AudioBridgeErrorListener implements MediaPlayer.OnErrorListener {
    public final AudioBridge bridge;

    public AudioBridgeErrorListener(AudioBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int i2) {
        LogOverlay callback = bridge.logger;
        if (callback != null) {
            callback.error("audio bridge  MediaPlayer error what=" + what + " extra=" + i2);
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call its
        // completion listener.
        return true;
    }
}
