/*
 * Immutable value holding cid, part, page, duration and isVertical. equals, hashCode and toString
 * all cover the same five fields, so instances with matching fields compare equal and hash alike.
 */
package app.core;

public final class PageInfo {
    public final long cid;
    public final int duration;
    public final boolean isVertical;
    public final int page;
    public final String part;

    /**
     * Shorthand constructor that takes duration first, then cid and part, and fixes page at 1 and
     * isVertical at false. For example, PageInfo(90, 5L, "P1") has page 1 and duration 90.
     */
    public PageInfo(int i, long j, String str) {
        this(j, str, 1, i, false);
    }

    @Override
    public final String toString() {
        StringBuilder beginDescription = DrawableUtils.beginDescription("PageInfo(cid=", this.cid, ", part=", this.part);
        beginDescription.append(", page=");
        beginDescription.append(this.page);
        beginDescription.append(", duration=");
        beginDescription.append(this.duration);
        beginDescription.append(", isVertical=");
        beginDescription.append(this.isVertical);
        beginDescription.append(")");
        return beginDescription.toString();
    }

    @Override
    public final int hashCode() {
        long j = this.cid;
        // The 64-bit cid is folded into 32 bits by XOR of its two halves, as Long.hashCode does.
        // The boolean maps to 1231 or 1237, as in Boolean.hashCode.
        int i = (int) (j ^ (j >>> 32));
        return ((DrawableUtils.hashWith(i * 31, 31, this.part) + this.page) * 31 + this.duration) * 31 + (this.isVertical ? 1231 : 1237);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PageInfo)) {
            return false;
        }
        PageInfo pageInfo = (PageInfo) obj;
        // Fields are compared one after another, and the first mismatch returns false.
        if (this.cid == pageInfo.cid && UtilsKt.areEqual(this.part, pageInfo.part)) {
            if (this.page == pageInfo.page) {
                if (this.duration == pageInfo.duration) {
                    if (this.isVertical == pageInfo.isVertical) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    public PageInfo(long j, String str, int i, int i2, boolean z) {
        if (str == null) {
            UtilsKt.checkParameterIsNotNull("part", str);
        }
        this.cid = j;
        this.part = str;
        this.page = i;
        this.duration = i2;
        this.isVertical = z;
    }
}
