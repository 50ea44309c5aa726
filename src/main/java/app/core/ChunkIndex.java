/*
 * Implements a Media3 SeekMap over a table of chunks, stored as parallel arrays holding each
 * chunk's size, byte offset, start time and duration in microseconds. getSeekPoints maps a
 * requested time to a chunk's start and offset. When the time lies inside a chunk, it also returns
 * the next chunk's start. The total duration is the end time of the last chunk.
 */
package app.core;

import androidx.media3.extractor.SeekPoint;

import androidx.media3.extractor.SeekMap;

import java.util.Arrays;

public final class ChunkIndex implements SeekMap {
   public final long[] durationsUs;
   public final int length;
   public final int[] sizes;
   public final long[] offsets;
   public final long[] timesUs;
   public final long totalDurationUs;

   public ChunkIndex(int[] sizes, long[] offsets, long[] durationsUs, long[] timesUs) {
      this.sizes = sizes;
      this.offsets = offsets;
      this.durationsUs = durationsUs;
      this.timesUs = timesUs;
      // length is taken from sizes, and offsets, timesUs and durationsUs are read at the same
      // indices, so each must be at least as long.
      int count = sizes.length;
      this.length = count;
      if(count > 0) {
         count -= 1;
         // If the last chunk starts at 8,000,000 µs and lasts 2,000,000 µs, the total is
         // 10,000,000 µs. An empty table gives 0.
         this.totalDurationUs = durationsUs[count] + timesUs[count];
      } else {
         this.totalDurationUs = 0L;
      }

   }

   @Override
   public final SeekMap.SeekPoints getSeekPoints(long timeUs) {
      int index = SearchUtils.binarySearchFloor(this.timesUs, timeUs, true);
      long startTimeUs = this.timesUs[index];
      SeekPoint startPoint = new SeekPoint(startTimeUs, this.offsets[index]);
      // When the found chunk starts strictly before the request and a chunk follows it, the two
      // points bracket the time. An exact hit or the last chunk returns the same point twice. With
      // times [0, 5 s, 10 s], a request for 7 s that finds index 1 yields points at 5 s and 10 s.
      if(startTimeUs < timeUs && index != this.length - 1) {
         SeekPoint endPoint = new SeekPoint(this.timesUs[index + 1], this.offsets[index + 1]);
         return new SeekMap.SeekPoints(startPoint, endPoint);
      } else {
         return new SeekMap.SeekPoints(startPoint, startPoint);
      }
   }

   @Override
   public final boolean isSeekable() {
      return true;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("ChunkIndex(");
      builder.append("length=");
      builder.append(this.length);
      builder.append(", sizes=");
      String text = Arrays.toString(this.sizes);
      builder.append(text);
      builder.append(", offsets=");
      text = Arrays.toString(this.offsets);
      builder.append(text);
      builder.append(", timeUs=");
      text = Arrays.toString(this.timesUs);
      builder.append(text);
      builder.append(", durationsUs=");
      text = Arrays.toString(this.durationsUs);
      builder.append(text);
      builder.append(")");
      return builder.toString();
   }

   @Override
   public final long getDurationUs() {
      return this.totalDurationUs;
   }
}
