/*
 * Pairs a video JSON object with an optional aggregate object, with value equality over both
 * fields.
 */
package app.core;

import org.json.JSONObject;

public final class VideoInfoPayload {

  public final JSONObject video;
  public final JSONObject aggregate;

  public VideoInfoPayload(JSONObject video, JSONObject aggregate) {
    this.video = video;
    this.aggregate = aggregate;
  }

  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof VideoInfoPayload)) {
      return false;
    }
    VideoInfoPayload other = (VideoInfoPayload) o;
    if (!UtilsKt.areEqual(this.video, other.video)) {
      return false;
    }
    return UtilsKt.areEqual(this.aggregate, other.aggregate);
  }

  public final int hashCode() {
    // video must be non-null here; a null aggregate adds nothing to the hash, which matches equals
    // treating two null aggregates as equal.
    int result = this.video.hashCode() * 31;

    JSONObject other = this.aggregate;
    if (other != null) {
      return result + other.hashCode();
    }
    return result;
  }

  public final String toString() {
    return "VideoInfoPayload(video=" + this.video + ", aggregate=" + this.aggregate + ")";
  }
}
