package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Kotlin's string extensions (kotlin.text: blank checks, search, substrings, trimming, split)
 * under the app's names. Methods that end in an {@code int} flags argument are the forms with
 * defaults: the values passed for left-out arguments are already the defaults.
 */
public class StringUtils2 {
    protected StringUtils2() {
    }

    /** Whether the text is empty or only whitespace; null counts as blank. */
    public static boolean isBlank(CharSequence text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Same as {@link #isBlank}. */
    public static boolean isBlankString(String text) {
        return isBlank(text);
    }

    /** Whether the text is null, empty or only whitespace. */
    public static boolean isNullOrBlank(CharSequence text) {
        return isBlank(text);
    }

    /** Whether the text is null or empty. */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** The text without leading and trailing whitespace. */
    public static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length() - 1;
        while (start <= end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end >= start && Character.isWhitespace(text.charAt(end))) {
            end--;
        }
        return text.subSequence(start, end + 1);
    }

    /** The text without the given characters at either end. */
    public static String trimChars(String text, char... chars) {
        int start = 0;
        int end = text.length() - 1;
        while (start <= end && isOneOf(text.charAt(start), chars)) {
            start++;
        }
        while (end >= start && isOneOf(text.charAt(end), chars)) {
            end--;
        }
        return text.substring(start, end + 1);
    }

    /** The text without the given characters at its start. */
    public static String trimStart(String text, char... chars) {
        int start = 0;
        while (start < text.length() && isOneOf(text.charAt(start), chars)) {
            start++;
        }
        return text.substring(start);
    }

    /** The text without the given characters at its end. */
    public static String trimEnd(String text, char... chars) {
        int end = text.length();
        while (end > 0 && isOneOf(text.charAt(end - 1), chars)) {
            end--;
        }
        return text.substring(0, end);
    }

    /** Same as {@link #trimEnd}. */
    public static String trimTrailing(String text, char... chars) {
        return trimEnd(text, chars);
    }

    /** The index of {@code other} in {@code text} from {@code startIndex}, or -1. */
    public static int indexOf(CharSequence text, String other, int startIndex, boolean ignoreCase) {
        String s = text.toString();
        if (!ignoreCase) {
            return s.indexOf(other, startIndex);
        }
        int from = Math.max(startIndex, 0);
        for (int i = from; i <= s.length() - other.length(); i++) {
            if (s.regionMatches(true, i, other, 0, other.length())) {
                return i;
            }
        }
        return -1;
    }

    /** {@link #indexOf(CharSequence, String, int, boolean)} in its form with defaults. */
    public static int indexOf(CharSequence text, String other, int startIndex, boolean ignoreCase, int defaults) {
        return indexOf(text, other, startIndex, ignoreCase);
    }

    /** Same as {@link #indexOf(CharSequence, String, int, boolean, int)}. */
    public static int indexOfString(CharSequence text, String other, int startIndex, boolean ignoreCase, int defaults) {
        return indexOf(text, other, startIndex, ignoreCase);
    }

    /** Same as {@link #indexOf(CharSequence, String, int, boolean, int)}. */
    public static int indexOfText(CharSequence text, String other, int startIndex, boolean ignoreCase, int defaults) {
        return indexOf(text, other, startIndex, ignoreCase);
    }

    /** Same as {@link #indexOf(CharSequence, String, int, boolean)}. */
    public static int matchRegion(CharSequence text, String other, int startIndex, boolean ignoreCase) {
        return indexOf(text, other, startIndex, ignoreCase);
    }

    /** The index of {@code c} in {@code text} from {@code startIndex}, or -1 (form with defaults). */
    public static int indexOf(CharSequence text, char c, int startIndex, int defaults) {
        return text.toString().indexOf(c, startIndex);
    }

    /** Same as {@link #indexOf(CharSequence, char, int, int)}. */
    public static int indexOfChar(CharSequence text, char c, int startIndex, int defaults) {
        return text.toString().indexOf(c, startIndex);
    }

    /** Whether {@code text} contains {@code other}, ignoring case when asked. */
    public static boolean contains(CharSequence text, CharSequence other, boolean ignoreCase) {
        return indexOf(text, other.toString(), 0, ignoreCase) >= 0;
    }

    /** Same as {@link #contains(CharSequence, CharSequence, boolean)}. */
    public static boolean containsText(CharSequence text, CharSequence other, boolean ignoreCase) {
        return contains(text, other, ignoreCase);
    }

    /** Whether {@code text} contains {@code c}. */
    public static boolean containsChar(CharSequence text, char c) {
        return text.toString().indexOf(c) >= 0;
    }

    /** Whether {@code text} starts with {@code prefix}, ignoring case when asked. */
    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        return StringUtils3.startsWith(text, prefix, ignoreCase);
    }

    /** The index of the last character. */
    public static int lastIndex(CharSequence text) {
        return text.length() - 1;
    }

    /** Same as {@link #lastIndex}. */
    public static int lastCharIndex(CharSequence text) {
        return text.length() - 1;
    }

    /** The first {@code n} characters, or all of a shorter text. */
    public static String take(String text, int n) {
        requireNonNegativeLimit(n);
        return text.substring(0, Math.min(n, text.length()));
    }

    /** Same as {@link #take}. */
    public static String prefix(String text, int n) {
        return take(text, n);
    }

    /** Same as {@link #take}. */
    public static String truncate(String text, int n) {
        return take(text, n);
    }

    /** The last four characters, or all of a shorter text. */
    public static String suffix(String text) {
        return text.substring(Math.max(text.length() - 4, 0));
    }

    /** All but the first {@code n} characters. */
    public static String dropFirst(String text, int n) {
        requireNonNegativeLimit(n);
        return text.substring(Math.min(n, text.length()));
    }

    /** All but the last {@code n} characters. */
    public static String dropLast(String text, int n) {
        requireNonNegativeLimit(n);
        return take(text, Math.max(text.length() - n, 0));
    }

    /** Throws when a character count is negative. */
    public static void requireNonNegativeLimit(int n) {
        if (n < 0) {
            throw new IllegalArgumentException("Requested character count " + n + " is less than zero.");
        }
    }

    /** The text padded at its start with '0' to {@code length} characters. */
    public static String padStart(String text, int length) {
        if (length < 0) {
            throw new IllegalArgumentException("Desired length " + length + " is less than zero.");
        }
        if (length <= text.length()) {
            return text;
        }
        StringBuilder sb = new StringBuilder(length);
        for (int i = text.length(); i < length; i++) {
            sb.append('0');
        }
        return sb.append(text).toString();
    }

    /** The text with every occurrence of {@code part} removed. */
    public static String remove(String text, String part) {
        return text.replace(part, "");
    }

    /** The text without {@code prefix} when it starts with it. */
    public static String removePrefix(String text, String prefix) {
        return text.startsWith(prefix) ? text.substring(prefix.length()) : text;
    }

    /** The text without {@code suffix} when it ends with it. */
    public static String removeSuffix(String text, String suffix) {
        return text.endsWith(suffix) ? text.substring(0, text.length() - suffix.length()) : text;
    }

    /** The part before the first {@code delimiter}, or the whole text when there is none. */
    public static String substringBefore(String text, String delimiter) {
        int index = text.indexOf(delimiter);
        return index == -1 ? text : text.substring(0, index);
    }

    /** Same as {@link #substringBefore(String, String)}. */
    public static String substringBeforeString(String text, String delimiter) {
        return substringBefore(text, delimiter);
    }

    /** The part before the first {@code delimiter}, or the whole text when there is none. */
    public static String substringBefore(String text, char delimiter) {
        int index = text.indexOf(delimiter);
        return index == -1 ? text : text.substring(0, index);
    }

    /** The part after the first {@code delimiter}, or {@code missing} when there is none. */
    public static String substringAfter(String text, String delimiter, String missing) {
        int index = text.indexOf(delimiter);
        return index == -1 ? missing : text.substring(index + delimiter.length());
    }

    /** The part after the first {@code delimiter}, or {@code missing} when there is none. */
    public static String substringAfterChar(String text, char delimiter, String missing) {
        int index = text.indexOf(delimiter);
        return index == -1 ? missing : text.substring(index + 1);
    }

    /** The part after the last {@code delimiter}, or the whole text when there is none. */
    public static String substringAfterLast(String text, String delimiter) {
        return substringAfterLast(text, delimiter, text);
    }

    /** The part after the last {@code delimiter}, or {@code missing} when there is none. */
    public static String substringAfterLast(String text, String delimiter, String missing) {
        int index = text.lastIndexOf(delimiter);
        return index == -1 ? missing : text.substring(index + delimiter.length());
    }

    /** The part after the last {@code delimiter}, or {@code missing} when there is none. */
    public static String substringAfterLast(String text, char delimiter, String missing) {
        int index = text.lastIndexOf(delimiter);
        return index == -1 ? missing : text.substring(index + 1);
    }

    /** The part after the last {@code delimiter}, or the whole text when there is none. */
    public static String lastSegment(String text, char delimiter) {
        return substringAfterLast(text, delimiter, text);
    }

    /** The parts between the delimiters, empty parts kept (form with defaults). */
    public static List split(CharSequence text, String[] delimiters, int defaults) {
        String s = text.toString();
        ArrayList result = new ArrayList();
        int start = 0;
        int pos = 0;
        while (pos <= s.length()) {
            String found = null;
            int at = -1;
            for (String delimiter : delimiters) {
                if (delimiter.isEmpty()) {
                    continue;
                }
                int index = s.indexOf(delimiter, pos);
                if (index != -1 && (at == -1 || index < at)) {
                    at = index;
                    found = delimiter;
                }
            }
            if (found == null) {
                break;
            }
            result.add(s.substring(start, at));
            start = at + found.length();
            pos = start;
        }
        result.add(s.substring(start));
        return result;
    }

    /** The parts between any of the delimiter characters, empty parts kept. */
    public static List split(CharSequence text, char[] delimiters) {
        String s = text.toString();
        ArrayList result = new ArrayList();
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            if (isOneOf(s.charAt(i), delimiters)) {
                result.add(s.substring(start, i));
                start = i + 1;
            }
        }
        result.add(s.substring(start));
        return result;
    }

    /** Same as {@link #split(CharSequence, char[])}. */
    public static List splitByChars(CharSequence text, char[] delimiters) {
        return split(text, delimiters);
    }

    private static boolean isOneOf(char c, char[] chars) {
        for (char each : chars) {
            if (each == c) {
                return true;
            }
        }
        return false;
    }
}
