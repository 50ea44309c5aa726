package app.core;

/**
 * Kotlin's string extensions ({@link StringUtils2}) under the name some files use.
 */
public final class StringsKt extends StringUtils2 {
    private StringsKt() {
    }
}
