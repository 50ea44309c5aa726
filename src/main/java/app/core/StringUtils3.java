package app.core;

/**
 * Kotlin's string comparison and replace extensions (kotlin.text) under the app's names.
 */
public class StringUtils3 {
    protected StringUtils3() {
    }

    /** Whether {@code s} starts with {@code prefix}, ignoring case when asked. */
    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        if (!ignoreCase) {
            return s.startsWith(prefix);
        }
        return s.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /** Whether {@code s} starts with {@code prefix}, case counting. */
    public static boolean startsWith(String s, String prefix) {
        return s.startsWith(prefix);
    }

    /** Same as {@link #startsWith(String, String, boolean)}. */
    public static boolean startsWithIgnoreCase(String s, String prefix, boolean ignoreCase) {
        return startsWith(s, prefix, ignoreCase);
    }

    /** Same as {@link #startsWith(String, String, boolean)}. */
    public static boolean hasPrefix(String s, String prefix, boolean ignoreCase) {
        return startsWith(s, prefix, ignoreCase);
    }

    /** Whether {@code s} ends with {@code suffix}, ignoring case when asked. */
    public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
        if (!ignoreCase) {
            return s.endsWith(suffix);
        }
        return s.regionMatches(true, s.length() - suffix.length(), suffix, 0, suffix.length());
    }

    /** Whether {@code s} contains {@code other}, ignoring case when asked. */
    public static boolean contains(String s, String other, boolean ignoreCase) {
        return StringUtils2.indexOf(s, other, 0, ignoreCase) >= 0;
    }

    /** Every occurrence of {@code oldValue} replaced by {@code newValue}. */
    public static String replace(String s, String oldValue, String newValue) {
        return s.replace(oldValue, newValue);
    }

    /** Every occurrence of {@code oldChar} replaced by {@code newChar}. */
    public static String replace(String s, char oldChar, char newChar) {
        return s.replace(oldChar, newChar);
    }

    /** Same as {@link #replace(String, String, String)}: the text is taken literally, not as a pattern. */
    public static String replaceLiteral(String s, String oldValue, String newValue) {
        return s.replace(oldValue, newValue);
    }

    /** Whether the two strings are equal ignoring case; two nulls are equal. */
    public static boolean sameText(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** Whether the two strings are equal; two nulls are equal. */
    public static boolean equalsNullable(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The three strings joined. */
    public static String concat(String first, String second, String third) {
        return first + second + third;
    }
}
