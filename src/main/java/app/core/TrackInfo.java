/*
 * Holds parallel per-group track arrays and a fallback TrackGroupArray; count is fixed at
 * construction as the length of lengths, so lengths must not be null.
 */
package app.core;

import androidx.media3.exoplayer.source.TrackGroupArray;

public final class TrackInfo {
   public final int[] flags;
   public final int[][][] ranges;
   public final TrackGroupArray[] tracks;
   public final int[] lengths;
   public final TrackGroupArray fallback;
   public final int count;

   public TrackInfo(int[] lengths, TrackGroupArray[] tracks, int[] flags, int[][][] ranges, TrackGroupArray fallback) {
      this.lengths = lengths;
      this.tracks = tracks;
      this.ranges = ranges;
      this.flags = flags;
      this.fallback = fallback;
      this.count = lengths.length;
   }
}
