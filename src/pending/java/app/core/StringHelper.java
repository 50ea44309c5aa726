package app.core;

/**
 * Kotlin's string extensions ({@link StringUtils2}) under the name some files use.
 */
public final class StringHelper extends StringUtils2 {
    private StringHelper() {
    }

    /** The prefix followed by the number, e.g. ("P", 80) gives "P80". */
    public static String concat(String prefix, int number) {
        return prefix + number;
    }
}
