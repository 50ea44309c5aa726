/*
 * Holds one immutable record of eleven fields: the longs epId and cid, the strings title,
 * longTitle, bvid, badge and cover, and the longs opStart, opEnd, edStart and edEnd. equals,
 * hashCode and toString each read all eleven fields in declaration order, so any of them must be
 * extended when a field is added.
 */
package app.core;

public final class PgcEpisodeRef {
    public final long epId;
    public final String title;
    public final String longTitle;
    public final String bvid;
    public final long cid;
    public final String badge;
    public final String cover;
    public final long opStart;
    public final long opEnd;
    public final long edStart;
    public final long edEnd;

    public PgcEpisodeRef(long epId, String title, String longTitle, String bvid, long cid, String badge, String cover, long opStart, long opEnd, long edStart, long edEnd) {
        this.epId = epId;
        this.title = title;
        this.longTitle = longTitle;
        this.bvid = bvid;
        this.cid = cid;
        this.badge = badge;
        this.cover = cover;
        this.opStart = opStart;
        this.opEnd = opEnd;
        this.edStart = edStart;
        this.edEnd = edEnd;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PgcEpisodeRef)) {
            return false;
        }
        PgcEpisodeRef pgcEpisodeRef = (PgcEpisodeRef) obj;
        // Longs are compared with != and strings through UtilsKt.areEqual. The first mismatch
        // short-circuits to false.
        if (this.epId != pgcEpisodeRef.epId || !UtilsKt.areEqual(this.title, pgcEpisodeRef.title) || !UtilsKt.areEqual(this.longTitle, pgcEpisodeRef.longTitle) || !UtilsKt.areEqual(this.bvid, pgcEpisodeRef.bvid) || this.cid != pgcEpisodeRef.cid || !UtilsKt.areEqual(this.badge, pgcEpisodeRef.badge) || !UtilsKt.areEqual(this.cover, pgcEpisodeRef.cover) || this.opStart != pgcEpisodeRef.opStart || this.opEnd != pgcEpisodeRef.opEnd || this.edStart != pgcEpisodeRef.edStart || this.edEnd != pgcEpisodeRef.edEnd) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        long epId = this.epId;
        // Each long is folded to an int as its high 32 bits XOR its low 32 bits; epId 0x100000002
        // contributes 1 ^ 2 = 3. The running total is multiplied by 31 before the next field is
        // mixed in.
        int hashStep = DrawableUtils.hashStep(DrawableUtils.hashStep(DrawableUtils.hashStep(((int) (epId ^ (epId >>> 32))) * 31, 31, this.title), 31, this.longTitle), 31, this.bvid);
        long cid = this.cid;
        int hashStep2 = DrawableUtils.hashStep(DrawableUtils.hashStep((hashStep + ((int) (cid ^ (cid >>> 32)))) * 31, 31, this.badge), 31, this.cover);
        long opStart = this.opStart;
        long opEnd = this.opEnd;
        long edStart = this.edStart;
        long edEnd = this.edEnd;
        // The four position longs are folded the same way and chained with the same multiplier of
        // 31. edEnd is added last, with no multiply after it.
        return (((((hashStep2 + ((int) (opStart ^ (opStart >>> 32)))) * 31) + ((int) (opEnd ^ (opEnd >>> 32)))) * 31 + ((int) (edStart ^ (edStart >>> 32)))) * 31) + ((int) (edEnd ^ (edEnd >>> 32)));
    }

    @Override
    public final String toString() {
        // Produces PgcEpisodeRef(epId=..., edEnd=...) by passing labels and values to the helpers
        // in field order. The labels carry the leading comma separators.
        StringBuilder sb = DrawableUtils.startBuilder("PgcEpisodeRef(epId=", this.epId, ", title=", this.title);
        DrawableUtils.appendStrings(sb, ", longTitle=", this.longTitle, ", bvid=", this.bvid);
        StringUtil.appendLong(sb, ", cid=", this.cid, ", badge=");
        DrawableUtils.appendStrings(sb, this.badge, ", cover=", this.cover, ", opStart=");
        sb.append(this.opStart);
        StringUtil.appendLong(sb, ", opEnd=", this.opEnd, ", edStart=");
        return sb.append(this.edStart).append(", edEnd=").append(this.edEnd).append(")").toString();
    }
}
