/*
 * Value holder that pairs a season title with a set of member bvids; equals compares both fields,
 * and hashCode combines them as title * 31 + set.
 */
package app.core;

import java.util.Set;

public final class SeasonMeta {
    public final String title;
    public final Set memberBvids;

    public SeasonMeta(String str, Set set) {
        this.title = str;
        this.memberBvids = set;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SeasonMeta)) {
            return false;
        }
        SeasonMeta seasonMeta = (SeasonMeta) obj;
        return UtilsKt.areEqual(this.title, seasonMeta.title) && UtilsKt.areEqual(this.memberBvids, seasonMeta.memberBvids);
    }

    public final int hashCode() {
        // Unlike equals, this needs a non-null title; for example, hashes 3 and 10 combine to 3 *
        // 31 + 10 = 103.
        return this.memberBvids.hashCode() + (this.title.hashCode() * 31);
    }

    public final String toString() {
        return "SeasonMeta(title=" + this.title + ", memberBvids=" + this.memberBvids + ")";
    }
}
