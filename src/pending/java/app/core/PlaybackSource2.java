/*
 * Contract to attach PlaybackParameters, report readiness, return current parameters and give a
 * position.
 */
package app.core;

public interface PlaybackSource2 {
    void attach(PlaybackParameters playbackParameters);

    boolean isReady();

    PlaybackParameters getFormat();

    long getPositionUs();
}
