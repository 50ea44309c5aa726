package app.core;

/**
 * Small Kotlin-runtime helpers under the name some files use.
 */
public final class KeyUtils {
    private KeyUtils() {
    }

    /** The number written in base 36, the shortest key for it. */
    public static String fieldKey(int value) {
        return Integer.toString(value, Character.MAX_RADIX);
    }

    /** The prefix followed by the number, e.g. (12, "archive:") gives "archive:12". */
    public static String prefixed(long value, String prefix) {
        return prefix + value;
    }
}
