/*
 * Describes offload support for an audio format and its attributes. It returns FlagSet.DEFAULT
 * when the platform reports offloaded playback unsupported; otherwise it returns a built set that
 * marks the format supported and carries the caller's speed-change flag.
 */
package app.core;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;

public abstract class AudioOffloadHelper {
    public static FlagSet buildOffloadInfo(AudioFormat audioFormat, AudioAttributes audioAttributes, boolean speedChangeSupported) {
        if (!AudioManager.isOffloadedPlaybackSupported(audioFormat, audioAttributes)) {
            return FlagSet.DEFAULT;
        }
        CapabilitiesBuilder capabilitiesBuilder = new CapabilitiesBuilder();
        capabilitiesBuilder.formatSupported = true;
        capabilitiesBuilder.speedChangeSupported = speedChangeSupported;
        return capabilitiesBuilder.build();
    }
}
