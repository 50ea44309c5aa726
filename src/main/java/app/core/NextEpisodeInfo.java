/*
 * Value object describing the episode to play next: bvid, cid, title, picture and episode id. The
 * four-argument constructor sets the episode id to 0. equals compares all five fields, hashCode
 * folds the same fields in with multiplier 31, and toString lists them in declaration order.
 */
package app.core;


public final class NextEpisodeInfo {
  public final String bvid;
  public final long cid;
  public final String title;
  public final String pic;
  public final long epId;

  public NextEpisodeInfo(String bvid, long cid, String title, String pic) {
    this(cid, 0, bvid, title, pic);
  }

  public NextEpisodeInfo(long cid, long epId, String bvid, String title, String pic) {
    UtilsKt.checkParameterIsNotNull("bvid", bvid);
    UtilsKt.checkParameterIsNotNull("title", title);
    UtilsKt.checkParameterIsNotNull("pic", pic);
    this.bvid = bvid;
    this.cid = cid;
    this.title = title;
    this.pic = pic;
    this.epId = epId;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof NextEpisodeInfo)) {
      return false;
    }
    NextEpisodeInfo o = (NextEpisodeInfo) other;
    if (!UtilsKt.areEqual(bvid, o.bvid)) {
      return false;
    }
    if (cid != o.cid) {
      return false;
    }
    if (!UtilsKt.areEqual(title, o.title)) {
      return false;
    }
    if (!UtilsKt.areEqual(pic, o.pic)) {
      return false;
    }
    return epId == o.epId;
  }

  @Override
  public final int hashCode() {
    int result = bvid.hashCode() * 31;
    long cidValue = cid;
    // Long fields are folded to int by XORing their high 32 bits into the low ones, as
    // Long.hashCode does, so every bit of cid and epId affects the hash.
    result = DrawableUtils.mixHash((result + ((int) (cidValue ^ (cidValue >>> 32)))) * 31, 31, title);
    result = DrawableUtils.mixHash(result, 31, pic);
    long epIdValue = epId;
    return result + ((int) (epIdValue ^ (epIdValue >>> 32)));
  }

  @Override
  public final String toString() {
    StringBuilder sb = DrawableUtils.newInfoBuilder("NextEpisodeInfo(bvid=", bvid, ", cid=", cid);
    DrawableUtils.appendFields(sb, ", title=", title, ", pic=", pic);
    sb.append(", epId=");
    sb.append(epId);
    sb.append(")");
    return sb.toString();
  }
}
