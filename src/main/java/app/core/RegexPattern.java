package app.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A compiled regular expression. The constructor throws PatternSyntaxException for a bad
 * pattern, which the title shield uses to drop such rules.
 */
public final class RegexPattern {
    public final Pattern nativePattern;

    public RegexPattern(String pattern) {
        UtilsKt.checkParameterIsNotNull("pattern", pattern);
        this.nativePattern = Pattern.compile(pattern);
    }

    public RegexPattern(String pattern, java.util.Set options) {
        UtilsKt.checkParameterIsNotNull("pattern", pattern);
        int flags = 0;
        for (Object option : options) {
            flags |= ((RegexOption) option).flag;
        }
        this.nativePattern = Pattern.compile(pattern, flags);
    }

    /**
     * The first match anywhere in input, or null when there is none.
     */
    public static RegexMatch find(RegexPattern regex, CharSequence input) {
        UtilsKt.checkParameterIsNotNull("input", input);
        Matcher matcher = regex.nativePattern.matcher(input);
        if (!matcher.find()) {
            return null;
        }
        return new RegexMatch(matcher, input);
    }

    /**
     * True when the pattern matches some part of input, not necessarily all of it.
     */
    public final boolean containsMatchIn(CharSequence input) {
        UtilsKt.checkParameterIsNotNull("input", input);
        return this.nativePattern.matcher(input).find();
    }

    @Override
    public final String toString() {
        return this.nativePattern.toString();
    }
}
