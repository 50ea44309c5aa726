package app.core;

/**
 * Kotlin's string extensions ({@link StringUtils2}) under the name some files use.
 */
public final class StringHelpers extends StringUtils2 {
    private StringHelpers() {
    }

    /** The text without {@code prefix} when it starts with it, e.g. ("L23", "L") gives "23". */
    public static String removeAffix(String text, String prefix) {
        return removePrefix(text, prefix);
    }
}
