package app.core;

/**
 * Kotlin's string comparison extensions ({@link StringUtils3}) under the name some files use.
 */
public final class StringPrefix extends StringUtils3 {
    private StringPrefix() {
    }
}
