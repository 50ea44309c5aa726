package app.core;

/**
 * Kotlin's string comparison extensions ({@link StringUtils3}) under the name some files use.
 */
public final class StringMatcher extends StringUtils3 {
    private StringMatcher() {
    }
}
