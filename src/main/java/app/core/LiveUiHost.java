package app.core;

/**
 * A player screen whose controls can be hidden; the clock overlay shows only while they are
 * visible when it is set to hide during playback.
 */
public interface LiveUiHost {
    boolean isUiVisible();
}
