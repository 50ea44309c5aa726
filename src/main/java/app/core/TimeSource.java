package app.core;

/**
 * The wall clock, in milliseconds since the epoch, as the parsers and reporters stamp items.
 */
public final class TimeSource {
    private TimeSource() {
    }

    /** The current wall-clock time in milliseconds. */
    public static long now() {
        return System.currentTimeMillis();
    }

    /** Same as {@link #now}. */
    public static long nowMillis() {
        return System.currentTimeMillis();
    }
}
