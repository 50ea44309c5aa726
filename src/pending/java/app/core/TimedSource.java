/*
 * Base for a media source that covers a time span given by a start time and a duration.
 */
package app.core;

public abstract class TimedSource {
    public final long startTimeUs;
    public final long durationUs;
    public final SegmentUri source;

    public TimedSource(SegmentUri source, long startTimeUs, long durationUs) {
        this.source = source;
        this.startTimeUs = startTimeUs;
        this.durationUs = durationUs;
    }

    /**
     * The player argument is ignored here. The stored source is always returned.
     */
    public SegmentUri mediaSource(Period2 player) {
        return this.source;
    }
}
