/*
 * Maps a playback position in microseconds to an adjusted position.
 */
package app.core;

public interface SeekPositionProvider {
    long adjustPositionUs(long positionUs);
}
