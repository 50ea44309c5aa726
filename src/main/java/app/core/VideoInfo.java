/*
 * Immutable value object holding one video's identifiers, metadata, counters, history values,
 * lists and feature flags. It has a full constructor and a bitmask constructor that puts defaults
 * in for the later arguments. A copyWith helper replaces a few chosen fields and keeps the others.
 * equals, hashCode and toString cover every field in declaration order, so two instances are equal
 * only when all 33 fields match.
 */
package app.core;

import java.util.List;

public final class VideoInfo {
    public final long aid;
    public final String bvid;
    public final long cid;
    public final String title;
    public final String ownerName;
    public final long ownerMid;
    public final String ownerFace;
    public final long pubdate;
    public final long viewCount;
    public final long danmakuCount;
    public final int duration;
    /**
     * Raw list with no element type; equality and hashing go through the list's own methods.
     */
    public final List pages;
    public final int historyProgress;
    public final long historyCid;
    /**
     * May be null; hashCode counts null as 0.
     */
    public final UgcSeason ugcSeason;
    public final String pic;
    public final long likeCount;
    public final long coinCount;
    public final long favoriteCount;
    public final long shareCount;
    public final long replyCount;
    /**
     * May be null. The masked constructor's default for it is null, while desc, tname and
     * pubLocation default to "".
     */
    public final String honorText;
    public final String desc;
    public final String tname;
    public final String pubLocation;
    public final long redirectEpId;
    public final boolean isSteinGate;
    public final boolean isUpowerExclusive;
    public final boolean isUpowerPlay;
    public final boolean isUpowerPreview;
    public final boolean is360;
    /**
     * Must not be null: hashCode calls staff.hashCode() with no null check. The masked
     * constructor's default for it is EmptyList.INSTANCE.
     */
    public final List staff;
    /**
     * Its default flag sits in bit 0 of the second mask. It is the 33rd argument, and an int mask
     * has only 32 bits.
     */
    public final boolean isVertical;

    /**
     * Stores every argument as given, with no checks; null lists and strings are accepted here.
     */
    public VideoInfo(long aid, String bvid, long cid, String title, String ownerName, long ownerMid, String ownerFace, long pubdate, long viewCount, long danmakuCount, int duration, List pages, int historyProgress, long historyCid, UgcSeason ugcSeason, String pic, long likeCount, long coinCount, long favoriteCount, long shareCount, long replyCount, String honorText, String desc, String tname, String pubLocation, long redirectEpId, boolean isSteinGate, boolean isUpowerExclusive, boolean isUpowerPlay, boolean isUpowerPreview, boolean is360, List staff, boolean isVertical) {
        this.aid = aid;
        this.bvid = bvid;
        this.cid = cid;
        this.title = title;
        this.ownerName = ownerName;
        this.ownerMid = ownerMid;
        this.ownerFace = ownerFace;
        this.pubdate = pubdate;
        this.viewCount = viewCount;
        this.danmakuCount = danmakuCount;
        this.duration = duration;
        this.pages = pages;
        this.historyProgress = historyProgress;
        this.historyCid = historyCid;
        this.ugcSeason = ugcSeason;
        this.pic = pic;
        this.likeCount = likeCount;
        this.coinCount = coinCount;
        this.favoriteCount = favoriteCount;
        this.shareCount = shareCount;
        this.replyCount = replyCount;
        this.honorText = honorText;
        this.desc = desc;
        this.tname = tname;
        this.pubLocation = pubLocation;
        this.redirectEpId = redirectEpId;
        this.isSteinGate = isSteinGate;
        this.isUpowerExclusive = isUpowerExclusive;
        this.isUpowerPlay = isUpowerPlay;
        this.isUpowerPreview = isUpowerPreview;
        this.is360 = is360;
        this.staff = staff;
        this.isVertical = isVertical;
    }

    // Arguments whose bit is set in the masks are replaced by their default values.
    public VideoInfo(long aid, String bvid, long cid, String title, String ownerName, long ownerMid, String ownerFace, long pubdate, long viewCount, long danmakuCount, int duration, List pages, int historyProgress, long historyCid, UgcSeason ugcSeason, String pic, long likeCount, long coinCount, long favoriteCount, long shareCount, long replyCount, String honorText, String desc, String tname, String pubLocation, long redirectEpId, boolean isSteinGate, boolean isUpowerExclusive, boolean isUpowerPlay, boolean isUpowerPreview, boolean is360, List staff, boolean isVertical, int i, int i2) {
        // Bit k of i stands for argument k, counting from 0, so only bits 16 to 31 are tested; the
        // first sixteen arguments always pass through. For example, i = 65536 | 4194304 zeroes
        // likeCount and blanks desc. The staff test widens i to long with sign extension, so it is
        // true exactly when i is negative.
        this(aid, bvid, cid, title, ownerName, ownerMid, ownerFace, pubdate, viewCount, danmakuCount, duration, pages, historyProgress, historyCid, ugcSeason, pic,
                (i & 65536) != 0 ? 0 : likeCount,
                (i & 131072) != 0 ? 0 : coinCount,
                (i & 262144) != 0 ? 0 : favoriteCount,
                (i & 524288) != 0 ? 0 : shareCount,
                (i & 1048576) != 0 ? 0 : replyCount,
                (i & 2097152) != 0 ? null : honorText,
                (i & 4194304) != 0 ? "" : desc,
                (i & 8388608) != 0 ? "" : tname,
                (i & 16777216) != 0 ? "" : pubLocation,
                (i & 33554432) != 0 ? 0 : redirectEpId,
                (i & 67108864) != 0 ? false : isSteinGate,
                (i & 134217728) != 0 ? false : isUpowerExclusive,
                (i & 268435456) != 0 ? false : isUpowerPlay,
                (i & 536870912) != 0 ? false : isUpowerPreview,
                (i & 1073741824) != 0 ? false : is360,
                (i & 2147483648L) != 0 ? EmptyList.INSTANCE : staff,
                (i2 & 1) != 0 ? false : isVertical);
    }

    /**
     * The mask works the other way round here: a set bit keeps the old value from copyWith and a
     * clear bit takes the new argument. The bits are 1 aid, 2 bvid, 4 cid, 8 title, 1024 duration,
     * 2048 pages, 32768 pic and 16777216 pubLocation; every other field is always copied. To
     * change only the title, pass 16813063, which is all of these bits except 8.
     */
    public static VideoInfo copyWith(VideoInfo copyWith, long j, String bvid2, long j2, String title2, int i, List pages2, String pic, String pubLocation, int i2) {
        // Lists and other objects are passed on by reference, so the copy shares them with the
        // source.
        return new VideoInfo((i2 & 1) != 0 ? copyWith.aid : j, (i2 & 2) != 0 ? copyWith.bvid : bvid2, (i2 & 4) != 0 ? copyWith.cid : j2, (i2 & 8) != 0 ? copyWith.title : title2, copyWith.ownerName, copyWith.ownerMid, copyWith.ownerFace, copyWith.pubdate, copyWith.viewCount, copyWith.danmakuCount, (i2 & 1024) != 0 ? copyWith.duration : i, (i2 & 2048) != 0 ? copyWith.pages : pages2, copyWith.historyProgress, copyWith.historyCid, copyWith.ugcSeason, (i2 & 32768) != 0 ? copyWith.pic : pic, copyWith.likeCount, copyWith.coinCount, copyWith.favoriteCount, copyWith.shareCount, copyWith.replyCount, copyWith.honorText, copyWith.desc, copyWith.tname, (i2 & 16777216) != 0 ? copyWith.pubLocation : pubLocation, copyWith.redirectEpId, copyWith.isSteinGate, copyWith.isUpowerExclusive, copyWith.isUpowerPlay, copyWith.isUpowerPreview, copyWith.is360, copyWith.staff, copyWith.isVertical);
    }

    public final String getBvid() {
        return this.bvid;
    }

    public final long getCid() {
        return this.cid;
    }

    public final String getTitle() {
        return this.title;
    }

    public final boolean isUpowerPreview() {
        return this.isUpowerPreview;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof VideoInfo) {
                VideoInfo ugcVideoInfo = (VideoInfo) obj;
                // Long, int and boolean fields are compared with ==, and object fields through
                // UtilsKt.areEqual. The first field that differs ends the check.
                if (!(this.aid == ugcVideoInfo.aid) || !UtilsKt.areEqual(this.bvid, ugcVideoInfo.bvid) || !(this.cid == ugcVideoInfo.cid) || !UtilsKt.areEqual(this.title, ugcVideoInfo.title) || !UtilsKt.areEqual(this.ownerName, ugcVideoInfo.ownerName) || !(this.ownerMid == ugcVideoInfo.ownerMid) || !UtilsKt.areEqual(this.ownerFace, ugcVideoInfo.ownerFace) || !(this.pubdate == ugcVideoInfo.pubdate) || !(this.viewCount == ugcVideoInfo.viewCount) || !(this.danmakuCount == ugcVideoInfo.danmakuCount) || !(this.duration == ugcVideoInfo.duration) || !UtilsKt.areEqual(this.pages, ugcVideoInfo.pages) || !(this.historyProgress == ugcVideoInfo.historyProgress) || !(this.historyCid == ugcVideoInfo.historyCid) || !UtilsKt.areEqual(this.ugcSeason, ugcVideoInfo.ugcSeason) || !UtilsKt.areEqual(this.pic, ugcVideoInfo.pic) || !(this.likeCount == ugcVideoInfo.likeCount) || !(this.coinCount == ugcVideoInfo.coinCount) || !(this.favoriteCount == ugcVideoInfo.favoriteCount) || !(this.shareCount == ugcVideoInfo.shareCount) || !(this.replyCount == ugcVideoInfo.replyCount) || !UtilsKt.areEqual(this.honorText, ugcVideoInfo.honorText) || !UtilsKt.areEqual(this.desc, ugcVideoInfo.desc) || !UtilsKt.areEqual(this.tname, ugcVideoInfo.tname) || !UtilsKt.areEqual(this.pubLocation, ugcVideoInfo.pubLocation) || !(this.redirectEpId == ugcVideoInfo.redirectEpId) || !(this.isSteinGate == ugcVideoInfo.isSteinGate) || !(this.isUpowerExclusive == ugcVideoInfo.isUpowerExclusive) || !(this.isUpowerPlay == ugcVideoInfo.isUpowerPlay) || !(this.isUpowerPreview == ugcVideoInfo.isUpowerPreview) || !(this.is360 == ugcVideoInfo.is360) || !UtilsKt.areEqual(this.staff, ugcVideoInfo.staff) || !(this.isVertical == ugcVideoInfo.isVertical)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Each long is folded to 32 bits by XOR-ing its high half with its low half. For example,
        // aid = 4294967297 (2^32+1) folds to 1 ^ 1 = 0.
        int result = ((int) (this.aid ^ (this.aid >>> 32))) * 31;
        result = (result + (this.bvid != null ? this.bvid.hashCode() : 0)) * 31;
        result = (result + ((int) (this.cid ^ (this.cid >>> 32)))) * 31;
        result = (result + (this.title != null ? this.title.hashCode() : 0)) * 31;
        result = (result + (this.ownerName != null ? this.ownerName.hashCode() : 0)) * 31;
        result = (result + ((int) (this.ownerMid ^ (this.ownerMid >>> 32)))) * 31;
        result = (result + (this.ownerFace != null ? this.ownerFace.hashCode() : 0)) * 31;
        result = (result + ((int) (this.pubdate ^ (this.pubdate >>> 32)))) * 31;
        result = (result + ((int) (this.viewCount ^ (this.viewCount >>> 32)))) * 31;
        // Two fields are added per statement here, each followed by its own multiply by 31.
        result = (((result + ((int) (this.danmakuCount ^ (this.danmakuCount >>> 32)))) * 31) + this.duration) * 31;
        result = (((result + (this.pages != null ? this.pages.hashCode() : 0)) * 31) + this.historyProgress) * 31;
        result = (result + ((int) (this.historyCid ^ (this.historyCid >>> 32)))) * 31;
        UgcSeason season = this.ugcSeason;
        // A null season adds 0.
        result = (result + (season != null ? season.hashCode() : 0)) * 31;
        result = (result + (this.pic != null ? this.pic.hashCode() : 0)) * 31;
        result = (result + ((int) (this.likeCount ^ (this.likeCount >>> 32)))) * 31;
        result = (result + ((int) (this.coinCount ^ (this.coinCount >>> 32)))) * 31;
        result = (result + ((int) (this.favoriteCount ^ (this.favoriteCount >>> 32)))) * 31;
        result = (result + ((int) (this.shareCount ^ (this.shareCount >>> 32)))) * 31;
        result = (result + ((int) (this.replyCount ^ (this.replyCount >>> 32)))) * 31;
        result = (result + (this.honorText != null ? this.honorText.hashCode() : 0)) * 31;
        result = (result + (this.desc != null ? this.desc.hashCode() : 0)) * 31;
        result = (result + (this.tname != null ? this.tname.hashCode() : 0)) * 31;
        result = (result + (this.pubLocation != null ? this.pubLocation.hashCode() : 0)) * 31;
        result = (result + ((int) (this.redirectEpId ^ (this.redirectEpId >>> 32)))) * 31;
        // Booleans add 1231 for true and 1237 for false, the same values Boolean.hashCode uses.
        result = (result + (this.isSteinGate ? 1231 : 1237)) * 31;
        result = (result + (this.isUpowerExclusive ? 1231 : 1237)) * 31;
        result = (result + (this.isUpowerPlay ? 1231 : 1237)) * 31;
        result = (result + (this.isUpowerPreview ? 1231 : 1237)) * 31;
        result = (result + (this.is360 ? 1231 : 1237)) * 31;
        // The only object field hashed without a null check.
        result = (result + this.staff.hashCode()) * 31;
        return result + (this.isVertical ? 1231 : 1237);
    }

    @Override
    public String toString() {
        // Prints every field in declaration order; null references print as "null".
        StringBuilder sb = new StringBuilder("VideoInfo(aid=");
        sb.append(this.aid);
        sb.append(", bvid=");
        sb.append(this.bvid);
        sb.append(", cid=");
        sb.append(this.cid);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", ownerName=");
        sb.append(this.ownerName);
        sb.append(", ownerMid=");
        sb.append(this.ownerMid);
        sb.append(", ownerFace=");
        sb.append(this.ownerFace);
        sb.append(", pubdate=");
        sb.append(this.pubdate);
        sb.append(", viewCount=");
        sb.append(this.viewCount);
        sb.append(", danmakuCount=");
        sb.append(this.danmakuCount);
        sb.append(", duration=");
        sb.append(this.duration);
        sb.append(", pages=");
        sb.append(this.pages);
        sb.append(", historyProgress=");
        sb.append(this.historyProgress);
        sb.append(", historyCid=");
        sb.append(this.historyCid);
        sb.append(", ugcSeason=");
        sb.append(this.ugcSeason);
        sb.append(", pic=");
        sb.append(this.pic);
        sb.append(", likeCount=");
        sb.append(this.likeCount);
        sb.append(", coinCount=");
        sb.append(this.coinCount);
        sb.append(", favoriteCount=");
        sb.append(this.favoriteCount);
        sb.append(", shareCount=");
        sb.append(this.shareCount);
        sb.append(", replyCount=");
        sb.append(this.replyCount);
        sb.append(", honorText=");
        sb.append(this.honorText);
        sb.append(", desc=");
        sb.append(this.desc);
        sb.append(", tname=");
        sb.append(this.tname);
        sb.append(", pubLocation=");
        sb.append(this.pubLocation);
        sb.append(", redirectEpId=");
        sb.append(this.redirectEpId);
        sb.append(", isSteinGate=");
        sb.append(this.isSteinGate);
        sb.append(", isUpowerExclusive=");
        sb.append(this.isUpowerExclusive);
        sb.append(", isUpowerPlay=");
        sb.append(this.isUpowerPlay);
        sb.append(", isUpowerPreview=");
        sb.append(this.isUpowerPreview);
        sb.append(", is360=");
        sb.append(this.is360);
        sb.append(", staff=");
        sb.append(this.staff);
        sb.append(", isVertical=");
        sb.append(this.isVertical);
        sb.append(")");
        return sb.toString();
    }
}
