package app.core;

public abstract class StringUtils extends StringUtils2 {
    public static String joinWithInt(int value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix).toString();
    }

    public static String join(String prefix, String value, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix).toString();
    }

    /**
     * Unlike the other two, this returns the builder, so callers can keep appending.
     */
    public static StringBuilder joinWithLong(long value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    // ---- further names of Kotlin's string pieces ----

    /** Checks the named value (it must not be null) and returns {@code text} trimmed. */
    public static String checkedTrim(String value, String name, String text) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: parameter " + name);
        }
        return trim(text).toString();
    }

    /** The prefix followed by the number, e.g. ("P", 80) gives "P80". */
    public static String pageLabel(String prefix, int number) {
        return prefix + number;
    }

    /** The prefix followed by the number, e.g. (12, "av_") gives "av_12". */
    public static String concatLong(Long value, String prefix) {
        return prefix + value;
    }

    /** The prefix followed by the number. */
    public static String withPrefix(long value, String prefix) {
        return prefix + value;
    }

    /** The text followed by the suffix. */
    public static String withSuffix(String text, String suffix) {
        return text + suffix;
    }

    /** The part before the first {@code delimiter}, e.g. an image URL without its "@size" tail. */
    public static String replace(String text, String delimiter) {
        return substringBefore(text, delimiter);
    }

    /** The index of the character, or -1. */
    public static int indexOf(String text, char c) {
        return text.indexOf(c);
    }

    /** Whether the character is whitespace, space characters such as no-break space included. */
    public static boolean isWhitespaceOrSpace(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /** (hash + hashCode of value, 0 for null) * multiplier. */
    public static int mixHash(int hash, int multiplier, Object value) {
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }

    /** The decimal long in {@code s}, or null. */
    public static Long toLongOrNull(String s) {
        try {
            return Long.valueOf(Long.parseLong(s));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static StringBuilder concatToBuilder(Object a, Object b, Object c, Object d, Object e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }

    public static StringBuilder beginBuilder(Object a, Object b, Object c, Object d) {
        return new StringBuilder().append(a).append(b).append(c).append(d);
    }

    public static void appendLong(StringBuilder sb, Object a, Object b, Object c) {
        sb.append(a).append(b).append(c);
    }

    /** The text without the character at either end. */
    public static String trimChar(String text, char c) {
        return trimChars(text, c);
    }
}
