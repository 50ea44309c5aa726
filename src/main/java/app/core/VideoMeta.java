/*
 * Immutable value describing one video: its bvid, cid, title, owner name and id, picture string
 * and duration in seconds, with equals, hashCode and toString covering all seven fields.
 */
package app.core;

public final class VideoMeta {

  public final String bvid;
  public final long cid;
  public final String title;
  public final String ownerName;
  public final long ownerMid;
  public final String pic;
  public final int durationSec;

  public VideoMeta(
      String bvid,
      long cid,
      String title,
      String ownerName,
      long ownerMid,
      String pic,
      int durationSec) {
    // bvid is the only argument checked for null, and hashCode dereferences it directly; the other
    // strings may be null.
    UtilsKt.checkParameterIsNotNull("bvid", bvid);
    this.bvid = bvid;
    this.cid = cid;
    this.title = title;
    this.ownerName = ownerName;
    this.ownerMid = ownerMid;
    this.pic = pic;
    this.durationSec = durationSec;
  }

  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof VideoMeta)) {
      return false;
    }
    VideoMeta other = (VideoMeta) o;
    if (!UtilsKt.areEqual(this.bvid, other.bvid)) {
      return false;
    }
    if (this.cid != other.cid) {
      return false;
    }
    if (!UtilsKt.areEqual(this.title, other.title)) {
      return false;
    }
    if (!UtilsKt.areEqual(this.ownerName, other.ownerName)) {
      return false;
    }
    if (this.ownerMid != other.ownerMid) {
      return false;
    }
    if (!UtilsKt.areEqual(this.pic, other.pic)) {
      return false;
    }
    return this.durationSec == other.durationSec;
  }

  public final int hashCode() {
    int result = this.bvid.hashCode();
    // Each long is folded to an int by XOR of its high and low halves, the same fold Long.hashCode
    // uses, and the fields are combined in declaration order with multiplier 31.
    int hash = (result * 31) + ((int) (this.cid ^ (this.cid >>> 32)));

    hash = DrawableUtils.combineHash(DrawableUtils.combineHash(hash * 31, 31, this.title), 31, this.ownerName)
        + ((int) (this.ownerMid ^ (this.ownerMid >>> 32)));

    return DrawableUtils.combineHash(hash * 31, 31, this.pic) + this.durationSec;
  }

  public final String toString() {
    // The text is built in field order, as VideoMeta(bvid=..., cid=..., title=..., ...,
    // durationSec=...), with helper methods appending the head and the middle pairs.
    StringBuilder sb =
        DrawableUtils.buildHead(
            "VideoMeta(bvid=", this.bvid, ", cid=", this.cid);
    DrawableUtils.appendFields(sb, ", title=", this.title, ", ownerName=", this.ownerName);
    StringUtil.appendWithLong(sb, ", ownerMid=", this.ownerMid, ", pic=");
    sb.append(this.pic);
    sb.append(", durationSec=");
    sb.append(this.durationSec);
    sb.append(")");
    return sb.toString();
  }
}
