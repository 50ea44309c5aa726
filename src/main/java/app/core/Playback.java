/*
 * Interface for a source that reports readiness, duration and position and accepts LoadingInfo
 * offers.
 */
package app.core;

import androidx.media3.exoplayer.LoadingInfo;

public interface Playback {
    boolean isReady();

    long getDuration();

    boolean offer(LoadingInfo info);

    long getPosition();

    void setPosition(long position);
}
