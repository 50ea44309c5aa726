package app.core;

/**
 * Kotlin's regex replace under the name some files use.
 */
public final class ReplaceExt {
    private ReplaceExt() {
    }

    /** Every occurrence of {@code oldValue} replaced by {@code newValue}, the text taken literally. */
    public static String replaceAll(String text, String oldValue, String newValue) {
        return text.replace(oldValue, newValue);
    }
}
