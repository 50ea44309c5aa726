/*
 * Immutable value describing one related video, with a data-class style equals, hashCode and
 * toString over all nine fields.
 */
package app.core;

public final class RelatedVideoSummary {
    public final long aid;
    public final String bvid;
    public final String title;
    public final String pic;
    public final String ownerName;
    public final long ownerMid;
    public final long viewCount;
    public final long danmakuCount;
    public final int duration;

    public RelatedVideoSummary(long aid, String bvid, String title, String pic, String ownerName, long ownerMid, long viewCount, long danmakuCount, int duration) {
        this.aid = aid;
        this.bvid = bvid;
        this.title = title;
        this.pic = pic;
        this.ownerName = ownerName;
        this.ownerMid = ownerMid;
        this.viewCount = viewCount;
        this.danmakuCount = danmakuCount;
        this.duration = duration;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RelatedVideoSummary)) {
            return false;
        }
        RelatedVideoSummary other = (RelatedVideoSummary) obj;
        // Fields are compared in declaration order; the four strings go through UtilsKt.areEqual.
        if (this.aid != other.aid) {
            return false;
        }
        if (!UtilsKt.areEqual(this.bvid, other.bvid)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.title, other.title)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.pic, other.pic)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.ownerName, other.ownerName)) {
            return false;
        }
        if (this.ownerMid != other.ownerMid) {
            return false;
        }
        if (this.viewCount != other.viewCount) {
            return false;
        }
        if (this.danmakuCount != other.danmakuCount) {
            return false;
        }
        return this.duration == other.duration;
    }

    @Override
    public final int hashCode() {
        long aid = this.aid;
        // The string fields are chained with a multiplier of 31 through hashField, starting from
        // aid folded into an int.
        int hash = DrawableUtils.hashField(DrawableUtils.hashField(DrawableUtils.hashField(DrawableUtils.hashField(((int) (aid ^ (aid >>> 32))) * 31, 31, this.bvid), 31, this.title), 31, this.pic), 31, this.ownerName);
        long ownerMid = this.ownerMid;
        // Each long is folded by XOR of its two 32-bit halves. A viewCount of 4294967297 (2^32 +
        // 1) has equal halves of 1, so it adds 0.
        int withOwner = (hash + ((int) (ownerMid ^ (ownerMid >>> 32)))) * 31;
        long viewCount = this.viewCount;
        int withViews = (withOwner + ((int) (viewCount ^ (viewCount >>> 32)))) * 31;
        long danmakuCount = this.danmakuCount;
        return ((withViews + ((int) (danmakuCount ^ (danmakuCount >>> 32)))) * 31) + this.duration;
    }

    @Override
    public final String toString() {
        // Builds the form RelatedVideoSummary(aid=..., bvid=..., ..., duration=...), with the
        // fields in declaration order.
        StringBuilder sb = DrawableUtils.startBuilder("RelatedVideoSummary(aid=", this.aid, ", bvid=", this.bvid);
        DrawableUtils.appendFields(sb, ", title=", this.title, ", pic=", this.pic);
        sb.append(", ownerName=");
        sb.append(this.ownerName);
        sb.append(", ownerMid=");
        sb.append(this.ownerMid);
        StringUtil.appendWithLong(sb, ", viewCount=", this.viewCount, ", danmakuCount=");
        DrawableUtils.appendFieldsWithLong(sb, this.danmakuCount, ", duration=", this.duration);
        sb.append(")");
        return sb.toString();
    }
}
