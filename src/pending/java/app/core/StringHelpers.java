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

    /** The numbers written in base 36, the shortest keys for them. */
    public static String[] radixKeys(int... values) {
        String[] keys = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            keys[i] = Integer.toString(values[i], Character.MAX_RADIX);
        }
        return keys;
    }

    /** The prefix, the number and the suffix, e.g. (8080, "http://127.0.0.1:", "/a") gives "http://127.0.0.1:8080/a". */
    public static String joinWithInt(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }
}
