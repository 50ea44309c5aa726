/*
 * Holds one video part: its ids, title, cover, counts and timing. equals, hashCode and toString
 * each go through all eleven fields in the same order. Only title and bvid are checked against
 * null on construction.
 */
package app.core;

public final class Episode {
    public final long aid;
    public final String bvid;
    public final long cid;
    public final String cover;
    public final int duration;
    public final long pubdate;
    public final int page;
    public final int partCount;
    public final String title;
    public final long viewCount;
    public final long danmakuCount;

    public Episode(String title, long cid, long aid, String bvid, int page, int duration, String cover, long viewCount, long danmakuCount, long pubdate, int partCount) {
        // cover and the numeric fields are stored as given, without checks.
        UtilsKt.checkParameterIsNotNull("title", title);
        UtilsKt.checkParameterIsNotNull("bvid", bvid);
        this.title = title;
        this.cid = cid;
        this.aid = aid;
        this.bvid = bvid;
        this.page = page;
        this.duration = duration;
        this.cover = cover;
        this.viewCount = viewCount;
        this.danmakuCount = danmakuCount;
        this.pubdate = pubdate;
        this.partCount = partCount;
    }

    public final boolean equals(Object obj) {
        // The same instance returns true at once. Otherwise every field must match, with strings
        // compared by areEqual and numbers by ==. The first mismatch falls through to false.
        if (this != obj) {
            if (obj instanceof Episode) {
                Episode other = (Episode) obj;
                if (UtilsKt.areEqual(this.title, other.title)) {
                    if (this.cid == other.cid) {
                        if (this.aid == other.aid) {
                            if (UtilsKt.areEqual(this.bvid, other.bvid)) {
                                if (this.page == other.page) {
                                    if (this.duration == other.duration) {
                                        if (UtilsKt.areEqual(this.cover, other.cover)) {
                                            if (this.viewCount == other.viewCount) {
                                                if (this.danmakuCount == other.danmakuCount) {
                                                    if (this.pubdate == other.pubdate) {
                                                        if (this.partCount == other.partCount) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // The hash is a chain that multiplies by 31 at each step, in the order title, cid, aid,
        // bvid, page, duration, cover, viewCount, danmakuCount, pubdate, partCount. Every field
        // used here is also compared in equals.
        int hashCode = this.title.hashCode() * 31;
        // Each long is folded to an int as (int)(v ^ (v >>> 32)). For example, a cid of 4294967297
        // gives 0, because its high and low words are both 1.
        long cidValue = this.cid;
        long aidValue = this.aid;
        // bvid and cover enter through combineHash, which receives the running total, 31 and the
        // string.
        int partial = ((DrawableUtils.combineHash((((DrawableUtils.combineHash(((hashCode + ((int) (cidValue ^ (cidValue >>> 32)))) * 31 + ((int) (aidValue ^ (aidValue >>> 32)))) * 31, 31, this.bvid) + this.page) * 31) + this.duration) * 31, 31, this.cover) + ((int) (this.viewCount ^ (this.viewCount >>> 32)))) * 31) + ((int) (this.danmakuCount ^ (this.danmakuCount >>> 32)));
        int pubdateHash = ((int) (this.pubdate ^ (this.pubdate >>> 32)));
        // pubdate and partCount are added last, each after a further multiply by 31.
        return ((partial * 31) + pubdateHash) * 31 + this.partCount;
    }

    public final String toString() {
        // The builder starts with title and cid. The helper calls then add aid, danmakuCount,
        // pubdate and partCount together with their labels, and the direct appends fill in the
        // fields between them.
        StringBuilder p = DrawableUtils.newBuilder("Episode(title=", this.title, ", cid=", this.cid);
        StringUtil.appendWithLong(p, ", aid=", this.aid, ", bvid=");
        p.append(this.bvid);
        p.append(", page=");
        p.append(this.page);
        p.append(", duration=");
        p.append(this.duration);
        p.append(", cover=");
        p.append(this.cover);
        p.append(", viewCount=");
        p.append(this.viewCount);
        StringUtil.appendWithLong(p, ", danmakuCount=", this.danmakuCount, ", pubdate=");
        DrawableUtils.appendLongThenInt(p, this.pubdate, ", partCount=", this.partCount);
        p.append(")");
        return p.toString();
    }
}
