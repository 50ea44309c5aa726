package app.core;

/**
 * Small shared helpers under the name some files use.
 */
public final class PlatformUtils {
    private PlatformUtils() {
    }

    /** The number written in base 36, the shortest key for it. */
    public static String fieldKey(int value) {
        return Integer.toString(value, Character.MAX_RADIX);
    }
}
