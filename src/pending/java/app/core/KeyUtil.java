package app.core;

/**
 * Small Kotlin-runtime helpers under the name some files use.
 */
public final class KeyUtil {
    private KeyUtil() {
    }

    /** The number written in base 36, the shortest key for it. */
    public static String intToKey(int value) {
        return Integer.toString(value, Character.MAX_RADIX);
    }
}
