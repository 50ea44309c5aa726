/*
 * Immutable snapshot of playback: the position, whether it was playing, the bvid, cid and epId
 * being played, and whether the player was reused. Equality covers all six fields, and hashCode
 * mixes them in declaration order with 31 as the multiplier.
 */
package app.core;

public final class PlaybackSnapshot {
    public final long positionMs;
    public final boolean playing;
    public final String bvid;
    public final long cid;
    public final long epId;
    public final boolean reusedPlayer;

    public PlaybackSnapshot(long j, boolean z, String str, long j2, long j3, boolean z2) {
        this.positionMs = j;
        this.playing = z;
        this.bvid = str;
        this.cid = j2;
        this.epId = j3;
        this.reusedPlayer = z2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlaybackSnapshot)) {
            return false;
        }
        PlaybackSnapshot snapshot = (PlaybackSnapshot) obj;
        if (this.positionMs != snapshot.positionMs || this.playing != snapshot.playing || !UtilsKt.areEqual((Object) this.bvid, (Object) snapshot.bvid) || this.cid != snapshot.cid || this.epId != snapshot.epId || this.reusedPlayer != snapshot.reusedPlayer) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        long j = this.positionMs;
        // Longs fold as (int)(x ^ x >>> 32), as Long.hashCode does. For example, 4294967297, whose
        // high and low words are both 1, folds to 0. Booleans add 1231 or 1237.
        int i = (((int) (j ^ (j >>> 32))) * 31) + (this.playing ? 1231 : 1237);
        // bvid is mixed in through DrawableUtils.addHash, between playing and cid.
        int g = DrawableUtils.addHash(i * 31, 31, this.bvid);
        long j2 = this.cid;
        int i2 = g + ((int) (j2 ^ (j2 >>> 32)));
        long j3 = this.epId;
        return (((i2 * 31) + ((int) (j3 ^ (j3 >>> 32)))) * 31) + (this.reusedPlayer ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Snapshot(positionMs=");
        sb.append(this.positionMs);
        sb.append(", playing=");
        sb.append(this.playing);
        sb.append(", bvid=");
        sb.append(this.bvid);
        sb.append(", cid=");
        sb.append(this.cid);
        StringUtil.appendWithLong(sb, ", epId=", this.epId, ", reusedPlayer=");
        sb.append(this.reusedPlayer);
        sb.append(")");
        return sb.toString();
    }
}
