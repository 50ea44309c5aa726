/*
 * Small helpers that build a string or fill a StringBuilder from prefixes, values and suffixes,
 * always in argument order.
 */
package app.core;

public abstract class StringUtil {
    public static String concatInt(String prefix, int value) {
        // A null prefix makes the StringBuilder constructor throw NullPointerException, here and
        // in the other builder forms.
        return new StringBuilder(prefix).append(value).toString();
    }

    public static String concatString(String prefix, String suffix) {
        return new StringBuilder(prefix).append(suffix).toString();
    }

    public static StringBuilder appendAll(String prefix, String middle1, String middle2, String middle3, String suffix) {
        return new StringBuilder(prefix).append(middle1).append(middle2).append(middle3).append(suffix);
    }

    /**
     * Writes into the caller's builder and returns nothing, so ("t=", 5, "ms") appends t=5ms.
     */
    public static void appendWithLong(StringBuilder sb, String prefix, long value, String suffix) {
        sb.append(prefix);
        sb.append(value);
        sb.append(suffix);
    }

    // ---- further string building pieces ----

    public static void appendLong(StringBuilder sb, Object a, Object b, Object c) {
        // Each piece goes through append(Object), so a null piece appears as the text null. The
        // next two methods do exactly the same.
        sb.append(a).append(b).append(c);
    }

    public static void appendLabeledLong(StringBuilder sb, Object a, Object b, Object c) {
        sb.append(a).append(b).append(c);
    }

    public static void appendLongField(StringBuilder sb, Object a, Object b, Object c) {
        sb.append(a).append(b).append(c);
    }

    /** The prefix, the number and the suffix in a new builder. */
    public static StringBuilder builderWithLong(long value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    /** The prefix, the number and the suffix joined. */
    public static String joinWithInt(int value, String prefix, String suffix) {
        // Uses plain concatenation, so unlike the builder forms a null prefix becomes text: (3,
        // null, "x") gives null3x.
        return prefix + value + suffix;
    }
}
