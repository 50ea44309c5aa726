/*
 * Marker interface: it adds no methods to BaseListener and only names a playback-specific kind of
 * listener.
 */
package app.core;

public interface PlaybackListener extends BaseListener {
}
