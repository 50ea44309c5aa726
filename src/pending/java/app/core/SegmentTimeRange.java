/*
 * Walks segment indices from from to until via LongRangeIterator, reading each current index's
 * start time and duration from the SegmentSource after checkCurrent.
 */
package app.core;

/**
 * Iterates over segment indices of a {@link SegmentSource}.
 */
public final class SegmentTimeRange extends LongRangeIterator {

  public final SegmentSource source;

  public SegmentTimeRange(SegmentSource source, long from, long until) {
    super(from, until);
    this.source = source;
  }

  @Override
  public final long getStartTimeUs() {
    checkCurrent();
    return source.startUsAt(current);
  }

  @Override
  public final long getDurationUs() {
    checkCurrent();
    return source.durationUsAt(current);
  }
}
