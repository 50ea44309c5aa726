package app.core;

/**
 * Kotlin's string search extensions ({@link StringUtils2}) under the name some files use.
 */
public final class TextSearch extends StringUtils2 {
    private TextSearch() {
    }

    /** Same as {@link StringUtils2#indexOf(CharSequence, String, int, boolean)}. */
    public static int indexOfWithDefaults(CharSequence text, String other, int startIndex, boolean ignoreCase, int defaults) {
        return indexOf(text, other, startIndex, ignoreCase);
    }

    /** The index of the first of the characters in {@code text} from {@code startIndex}, or -1. */
    public static int indexOfAny(CharSequence text, char[] chars, int startIndex, boolean ignoreCase) {
        for (int i = Math.max(startIndex, 0); i < text.length(); i++) {
            char c = text.charAt(i);
            for (char each : chars) {
                if (each == c || (ignoreCase && Character.toLowerCase(each) == Character.toLowerCase(c))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Whether the two regions hold the same characters, ignoring case when asked. */
    public static boolean regionMatches(String text, int offset, CharSequence other, int otherOffset, int length, boolean ignoreCase) {
        return text.regionMatches(ignoreCase, offset, other.toString(), otherOffset, length);
    }
}
