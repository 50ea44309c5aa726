package app.core;

/**
 * Small Kotlin-runtime helpers under the name some files use.
 */
public final class MathHelpers {
    private MathHelpers() {
    }

    /** The value clamped to min..max. */
    public static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(value, max));
    }
}
