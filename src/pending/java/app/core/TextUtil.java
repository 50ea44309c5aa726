package app.core;

/**
 * Kotlin's string extensions ({@link StringUtils2}) under the name some files use.
 */
public final class TextUtil extends StringUtils2 {
    private TextUtil() {
    }

    /** The number between the prefix and the suffix. */
    public static String wrap(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }
}
