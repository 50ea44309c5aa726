/*
 * Segment index whose initialization and media URIs are produced from templates. getInitialization
 * fills startTemplate with the format's bitrate and id, and falls back to the stored
 * initialization when there is no template. getSegmentUrl turns a segment number into a start
 * time, taken from the timeline when one is present or computed as an offset times the duration
 * otherwise, then fills mediaTemplate with it. getSegmentCount uses the timeline size first, then
 * endNumber, then derives a count from the period duration.
 */
package app.core;

import androidx.media3.common.Format;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.List;

public final class SegmentTemplate extends SegmentBase {
    public final EncodingResult mediaTemplate;
    public final long endNumber;
    public final EncodingResult startTemplate;

    public SegmentTemplate(RangedUri initialization, long timescale, long presentationTimeOffset, long startNumber, long endNumber, long duration, List segmentTimeline, long periodStartUnixTimeOffsetMs, EncodingResult startTemplate, EncodingResult mediaTemplate, long presentationStartTimeMs, long timeShiftBufferDepth) {
        super(initialization, timescale, presentationTimeOffset, startNumber, duration, segmentTimeline, periodStartUnixTimeOffsetMs, presentationStartTimeMs, timeShiftBufferDepth);
        this.startTemplate = startTemplate;
        this.mediaTemplate = mediaTemplate;
        this.endNumber = endNumber;
    }

    @Override
    public final RangedUri getInitialization(Format2 h) {
        EncodingResult j = this.startTemplate;
        if (j != null) {
            Format format = h.format;
            return new RangedUri(0L, -1L, j.buildUri(format.bitrate, 0L, 0L, format.id));
        }
        return this.initialization;
    }

    @Override
    public final RangedUri getSegmentUrl(FormatHolder h, long j) {
        List f = this.segmentTimeline;
        long j2 = this.startNumber;
        // Segment numbers are offset by startNumber; e.g. startNumber 1, segment 5 and duration
        // 90000 give time 360000 without a timeline, or the first value of timeline entry 4 with
        // one.
        long j3 = f != null ? ((LongPair2) f.get((int) (j - j2))).first : (j - j2) * this.frameDurationUnits;
        Format format = h.format;
        return new RangedUri(0L, -1L, this.mediaTemplate.buildUri(format.bitrate, j, j3, format.id));
    }

    @Override
    public final long getSegmentCount(long j) {
        List f = this.segmentTimeline;
        if (f != null) {
            return f.size();
        }
        long j2 = this.endNumber;
        // An endNumber of -1 means none is set; otherwise the count is inclusive, e.g. 1 to 10
        // gives 10.
        if (j2 != -1) {
            return (j2 - this.startNumber) + 1;
        }
        // -9223372036854775807 (Long.MIN_VALUE + 1) marks an unknown duration, which yields -1.
        if (j != -9223372036854775807L) {
            // Count is ceil(j × timescale / (frameDurationUnits × 1,000,000)), computed in
            // BigInteger so the products cannot overflow. For example, 10,000,000 at timescale
            // 90000 with duration 180000 gives ceil(9e11 / 1.8e11) = 5. A zero duration makes
            // divide throw ArithmeticException.
            BigInteger firstBigInt = BigInteger.valueOf(j).multiply(BigInteger.valueOf(this.timescale));
            BigInteger secondBigInt = BigInteger.valueOf(this.frameDurationUnits).multiply(BigInteger.valueOf(1000000L));
            return new BigDecimal(firstBigInt).divide(new BigDecimal(secondBigInt), 0, RoundingMode.CEILING).toBigIntegerExact().longValue();
        }
        return -1L;
    }
}
