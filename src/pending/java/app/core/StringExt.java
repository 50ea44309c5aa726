package app.core;

/**
 * Kotlin's string extensions ({@link StringUtils2}) under the name some files use.
 */
public final class StringExt extends StringUtils2 {
    private StringExt() {
    }
}
