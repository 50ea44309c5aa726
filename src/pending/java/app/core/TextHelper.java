package app.core;

/**
 * Kotlin's string extensions ({@link StringUtils2}) under the name some files use.
 */
public final class TextHelper extends StringUtils2 {
    private TextHelper() {
    }

    /** The prefix, the number and the suffix joined. */
    public static String joinWithInt(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }
}
