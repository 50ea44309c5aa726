package app.core;

/**
 * Small shared helpers under the name some files use.
 */
public final class TimeUtils {
    private TimeUtils() {
    }

    /** The charset text is read and written in by default. */
    public static final java.nio.charset.Charset DEFAULT_CHARSET = java.nio.charset.StandardCharsets.UTF_8;

    /** The duration in milliseconds. */
    public static long durationMillis(long duration, java.util.concurrent.TimeUnit unit) {
        return unit.toMillis(duration);
    }

    /** The current wall-clock time in milliseconds. */
    public static long now() {
        return System.currentTimeMillis();
    }
}
