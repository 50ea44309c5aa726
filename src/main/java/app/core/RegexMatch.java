package app.core;

import app.core.M8;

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
        M8.f("input", charSequence);
        this.matcher = matcher;
        this.input = charSequence;
    }

    public final String getMatchedValue() {
        String group = this.matcher.group();
        M8.e("group(...)", group);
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
        M8.c(reversibleMatchList);
        return reversibleMatchList;
    }
}
