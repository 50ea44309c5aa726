package app.core;

import java.util.List;

/**
 * One batch of subtitle cues a parser produced, with when it starts and how long it lasts, both in
 * microseconds; -9223372036854775807 (unset) when the format does not say, e.g. a WebVTT-in-MP4 or
 * PGS sample whose timing comes from its container.
 */
public final class TimedCues {
    /** The cues. */
    public final List text;
    public final long startTime;
    /** The duration of the cues (the second time the parsers pass). */
    public final long endTime;

    public TimedCues(List cues, long startTimeUs, long durationUs) {
        this.text = cues;
        this.startTime = startTimeUs;
        this.endTime = durationUs;
    }
}
