package app.core;

/**
 * Receives settings through attach; readiness, format and position are then polled.
 */
public interface PlaybackSource2 {
    void attach(PlaybackSettings settings);

    boolean isReady();

    PlaybackSettings getFormat();

    long getPositionUs();
}
