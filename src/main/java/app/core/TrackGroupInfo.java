/*
 * Holds one TrackGroup together with a support value and a selected flag for each of its tracks,
 * checked against the group's length on construction. The arrays are cloned in, so later changes
 * to the caller's arrays do not reach this object. equals and hashCode compare the group, the
 * adaptive flag and the array contents.
 */
package app.core;

import androidx.media3.common.TrackGroup;

import java.util.Arrays;

/** Immutable description of which tracks a {@link TrackGroup} supports. */
public final class TrackGroupInfo {
  static {
    MediaUtil.keyForField(0);
    MediaUtil.keyForField(1);
    MediaUtil.keyForField(3);
    MediaUtil.keyForField(4);
  }

  /** The number of tracks in the group. */
  public final int trackCount;

  public final TrackGroup trackGroup;
  public final int[] trackSupport;
  public final boolean[] trackSelected;
  public final boolean adaptive;

  public TrackGroupInfo(
      TrackGroup trackGroup,
      boolean adaptive,
      int[] trackSupport,
      boolean[] tracksSelected) {
    trackCount = trackGroup.length;
    // A length mismatch between the group and either array fails here, before the remaining fields
    // are set.
    Assertions.checkArgument(trackCount == trackSupport.length && trackCount == tracksSelected.length);
    this.trackGroup = trackGroup;
    // A group with fewer than two tracks is never adaptive, whatever the argument says.
    this.adaptive = adaptive && trackCount > 1;
    this.trackSupport = trackSupport.clone();
    this.trackSelected = tracksSelected.clone();
  }

  public boolean isSupported(int trackIndex) {
    // Only a support value of exactly 4 counts as supported; trackIndex must lie in
    // 0..trackCount-1 or the array access throws.
    return trackSupport[trackIndex] == 4;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null || getClass() != other.getClass()) {
      return false;
    }
    TrackGroupInfo that = (TrackGroupInfo) other;
    return adaptive == that.adaptive
        && trackGroup.equals(that.trackGroup)
        && Arrays.equals(trackSupport, that.trackSupport)
        && Arrays.equals(trackSelected, that.trackSelected);
  }

  @Override
  public int hashCode() {
    int result = trackGroup.hashCode();
    result = 31 * result + (adaptive ? 1 : 0);
    result = 31 * result + Arrays.hashCode(trackSupport);
    result = 31 * result + Arrays.hashCode(trackSelected);
    return result;
  }
}
