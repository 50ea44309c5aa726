package app.core;


import java.util.List;
import java.util.regex.Matcher;

/**
 * Holds a Matcher together with the input it ran on.
 */
public final class RegexMatch {
    public ReversibleMatchList groups;
    public final CharSequence input;
    public final Matcher matcher;

    public RegexMatch(Matcher matcher, CharSequence charSequence) {
        UtilsKt.checkParameterIsNotNull("input", charSequence);
        this.matcher = matcher;
        this.input = charSequence;
    }

    public final String getMatchedValue() {
        String group = this.matcher.group();
        UtilsKt.checkNotNullParam("group(...)", group);
        return group;
    }

    /**
     * The group list is built on the first call, and later calls return that same instance.
     */
    public final List getGroups() {
        ReversibleMatchList reversibleMatchList;
        if (this.groups == null) {
            this.groups = new ReversibleMatchList(this);
        }
        reversibleMatchList = this.groups;
        UtilsKt.checkNotNull(reversibleMatchList);
        return reversibleMatchList;
    }

    /**
     * The next match in the same input, searched from the end of this one (one further when this
     * match is empty, so an empty match is not found again), or null when there is none.
     */
    public final RegexMatch next() {
        int end = this.matcher.end();
        int nextIndex = end + (end == this.matcher.start() ? 1 : 0);
        if (nextIndex > this.input.length()) {
            return null;
        }
        Matcher nextMatcher = this.matcher.pattern().matcher(this.input);
        if (!nextMatcher.find(nextIndex)) {
            return null;
        }
        return new RegexMatch(nextMatcher, this.input);
    }
}
