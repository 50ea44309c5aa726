/*
 * Declares the queries a segmented timeline must answer: total duration, offset and span
 * arithmetic for a given time, the segment at a time, and whether it can seek.
 */
package app.core;

public interface TimelineSpans {

  long getDuration();

  long getOffset(long timeUs);

  long scaleDown(long timeUs);

  long clampSpan(long timeUs, long timeAllowedInSegmentUs);

  long spanBetween(long timeUs, long positionInSegmentUs);

  long ceilSpan(long timeUs, long durationUs);

  RangedUri segmentAt(long timeUs);

  boolean isSeekable();

  long remainingSpan(long timeUs, long maxSpanUs);

  long floorSpan(long timeUs, long counterTimeUs);
}
