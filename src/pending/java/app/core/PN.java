package app.core;

/**
 * Kotlin's string extensions ({@link StringUtils2}) under the shortened names some files use.
 */
public final class PN extends StringUtils2 {
    private PN() {
    }

    /** Whether the text is null, empty or only whitespace. */
    public static boolean Q(CharSequence text) {
        return isNullOrBlank(text);
    }

    /** Same as {@link StringUtils2#substringBefore(String, String)}. */
    public static String h0(String text, String delimiter) {
        return substringBefore(text, delimiter);
    }
}
