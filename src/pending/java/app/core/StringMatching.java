package app.core;

/**
 * Kotlin's string comparison extensions ({@link StringUtils3}) under the name some files use.
 */
public final class StringMatching extends StringUtils3 {
    private StringMatching() {
    }

    /**
     * Whether {@code length} characters of {@code text} from {@code offset} equal those of
     * {@code other} from {@code otherOffset}, ignoring case when asked.
     */
    public static boolean regionMatchesImpl(int offset, int otherOffset, int length, String text, String other, boolean ignoreCase) {
        return text.regionMatches(ignoreCase, offset, other, otherOffset, length);
    }
}
