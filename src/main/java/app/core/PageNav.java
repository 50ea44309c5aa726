/*
 * Immutable key pairing a comment index with an rpid, with value-based equals, hashCode and
 * toString.
 */
package app.core;

public final class PageNav extends ChapterItem {
    public final int commentIndex;
    public final long rpid;

    public PageNav(int commentIndex, long rpid) {
        this.commentIndex = commentIndex;
        this.rpid = rpid;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PageNav)) {
            return false;
        }
        PageNav pageNav = (PageNav) obj;
        // Both fields must match, so equal objects also share a hash.
        return this.commentIndex == pageNav.commentIndex && this.rpid == pageNav.rpid;
    }

    @Override
    public final int hashCode() {
        long j = this.rpid;
        // Folds the long the way Long.hashCode does; e.g. commentIndex 2 and rpid 5 give 62 + 5 =
        // 67.
        return (this.commentIndex * 31) + ((int) (j ^ (j >>> 32)));
    }

    @Override
    public final String toString() {
        return "PageNav(commentIndex=" + this.commentIndex + ", rpid=" + this.rpid + ")";
    }
}
