/*
 * Seek map wrapper: offsetTimeline goes to DelegatingSource, while seek points come from inner and
 * are shifted in byte position. Both points keep their times, and each position gains
 * offsetSource.offset, read on every call. For example, position 1000 with offset 500 becomes
 * 1500.
 */
package app.core;

import androidx.media3.extractor.SeekPoint;

import androidx.media3.extractor.SeekMap;

public final class OffsetSegmentSource extends DelegatingSource {
    public final TimeOffset offsetSource;
    public final SeekMap inner;

    public OffsetSegmentSource(TimeOffset offsetSource, SeekMap offsetTimeline, SeekMap inner) {
        super(offsetTimeline);
        this.offsetSource = offsetSource;
        this.inner = inner;
    }

    @Override
    public final SeekMap.SeekPoints getSeekPoints(long windowIndex) {
        SeekMap.SeekPoints period = inner.getSeekPoints(windowIndex);
        long j = offsetSource.offset;
        return new SeekMap.SeekPoints(new SeekPoint(period.first.timeUs, period.first.position + j), new SeekPoint(period.second.timeUs, period.second.position + j));
    }
}
