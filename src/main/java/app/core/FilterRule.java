/*
 * Immutable rule record holding a name, a numeric code, a detail string and a set of tags, each
 * stored exactly as passed.
 */
package app.core;

import java.util.Set;

public final class FilterRule {
    public final int code;
    public final String detail;
    public final String name;
    public final Set tags;

    public FilterRule(String name, int code, String detail, Set tags) {
        this.code = code;
        this.name = name;
        this.detail = detail;
        this.tags = tags;
    }
}
