package app.core;

public final class OffsetSegmentSource extends DelegatingSource {
    public final TimeOffset offsetSource;
    public final SeekMap inner;

    public OffsetSegmentSource(TimeOffset offsetSource, SeekMap offsetTimeline, SeekMap inner) {
        super(offsetTimeline);
        this.offsetSource = offsetSource;
        this.inner = inner;
    }

    /**
     * Shifts both points' positions by the current offset and leaves their times unchanged. For
     * example, offset 1000 maps positions 0 and 500 to 1000 and 1500.
     */
    @Override
    public final Period getPeriod(long windowIndex) {
        Period period = inner.getPeriod(windowIndex);
        long j = offsetSource.offset;
        return new Period(new SamplePoint(period.first.time, period.first.position + j), new SamplePoint(period.second.time, period.second.position + j));
    }
}
