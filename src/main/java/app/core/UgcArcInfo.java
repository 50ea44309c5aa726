/*
 * Value object holding a video's cover URL, view and danmaku counts, duration, publish time and
 * part count. Equality, hashing and the text form all cover the six fields.
 */
package app.core;

/**
 * 视频信息
 */
public final class UgcArcInfo {
    public final String picUrl;
    public final long viewCount;
    public final long danmakuCount;
    public final int duration;
    public final long pubdate;
    public final int partCount;

    public UgcArcInfo(String picUrl, long viewCount, long danmakuCount, int duration, long pubdate, int partCount) {
        this.picUrl = picUrl;
        this.viewCount = viewCount;
        this.danmakuCount = danmakuCount;
        this.duration = duration;
        this.pubdate = pubdate;
        this.partCount = partCount;
    }

    /**
     * Compares fields in declaration order: picUrl through areEqual, the numbers by value.
     */
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof UgcArcInfo)) {
            return false;
        } else {
            UgcArcInfo other = (UgcArcInfo) o;
            if (!UtilsKt.areEqual(this.picUrl, other.picUrl)) {
                return false;
            } else if (this.viewCount != other.viewCount) {
                return false;
            } else if (this.danmakuCount != other.danmakuCount) {
                return false;
            } else if (this.duration != other.duration) {
                return false;
            } else if (this.pubdate != other.pubdate) {
                return false;
            } else {
                return this.partCount == other.partCount;
            }
        }
    }

    public final int hashCode() {
        // Multiply-by-31 hash. Each long is folded to an int by XORing its high and low halves, so
        // 2^32 + 1 folds to (2^32 + 1) ^ 1 = 2^32, which casts to 0.
        int result = this.picUrl.hashCode();
        result = result * 31 + ((int)(this.viewCount ^ this.viewCount >>> 32));
        result = result * 31 + ((int)(this.danmakuCount ^ this.danmakuCount >>> 32));
        result = result * 31 + this.duration;
        result = result * 31 + ((int)(this.pubdate ^ this.pubdate >>> 32));
        return result * 31 + this.partCount;
    }

    public final String toString() {
        // Builds text of the form "UgcArc(pic=…, viewCount=…, danmakuCount=…, duration=…,
        // pubdate=…, partCount=…)" through shared builder helpers.
        StringBuilder sb = DrawableUtils.startBuilder("UgcArc(pic=", this.picUrl, ", viewCount=", this.viewCount);
        StringUtil.appendWithLong(sb, ", danmakuCount=", this.danmakuCount, ", duration=");
        return sb.append(this.duration).append(", pubdate=").append(this.pubdate).append(", partCount=").append(this.partCount).append(")").toString();
    }
}
