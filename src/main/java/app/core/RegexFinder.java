package app.core;

/**
 * Small shared helpers under the name some files use.
 */
public final class RegexFinder {
    private RegexFinder() {
    }

    /** The first match at or after {@code from}, or null. */
    public static RegexMatch find(java.util.regex.Matcher matcher, int from, CharSequence input) {
        if (!matcher.find(from)) {
            return null;
        }
        return new RegexMatch(matcher, input);
    }
}
