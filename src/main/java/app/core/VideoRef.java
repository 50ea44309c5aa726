/*
 * Reference to a video by bvid, aid, cid and a position in milliseconds, with equality and hashing
 * over all four.
 */
package app.core;

public final class VideoRef extends Closer {
    public final long aid;
    public final long cid;
    public final long positionMs;
    public final String bvid;

    /**
     * The arguments are (mask, aid, cid, positionMs, bvid), and each set mask bit swaps one of
     * them for its default. Bit 1 sets bvid to the empty string, and bits 2, 4 and 8 set aid, cid
     * and positionMs to 0. For example, mask 6 keeps bvid and positionMs and zeroes aid and cid.
     */
    public VideoRef(int i, long j, long j2, long j3, String str) {
        String str2 = (i & 1) != 0 ? "" : str;
        UtilsKt.checkParameterIsNotNull("bvid", str2);
        this.bvid = str2;
        this.aid = (i & 2) != 0 ? 0 : j;
        this.cid = (i & 4) != 0 ? 0 : j2;
        this.positionMs = (i & 8) != 0 ? 0 : j3;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VideoRef)) {
            return false;
        }
        VideoRef video = (VideoRef) obj;
        if (!UtilsKt.areEqual(this.bvid, video.bvid)) {
            return false;
        }
        if (this.aid != video.aid) {
            return false;
        }
        if (this.cid != video.cid) {
            return false;
        }
        return this.positionMs == video.positionMs;
    }

    @Override
    public final int hashCode() {
        int iHashCode = this.bvid.hashCode() * 31;
        long j = this.aid;
        long cid = this.cid;
        long positionMs = this.positionMs;
        // Each long is folded as Long.hashCode does and combined with the usual 31 multiplier.
        return ((((iHashCode + ((int) (j ^ (j >>> 32)))) * 31) + ((int) (cid ^ (cid >>> 32)))) * 31) + ((int) (positionMs ^ (positionMs >>> 32)));
    }

    @Override
    public final String toString() {
        StringBuilder builder = DrawableUtil.startBuilder("Video(bvid=", this.bvid, ", aid=", this.aid);
        StringUtil.appendWithLong(builder, ", cid=", this.cid, ", positionMs=");
        return builder.append(this.positionMs).append(")").toString();
    }
}
