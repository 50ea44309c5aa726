/*
 * Computes segment numbers, start times and durations from either an explicit timeline list or a
 * fixed per-segment length. Subclasses supply the segment count for a given span (-1 when unknown)
 * and each segment's URL, and the final methods here build on that count. Times become
 * microseconds by multiplying by 1,000,000 and dividing by startTime, so startTime acts as units
 * per second. Segment numbers begin at startNumber and index the timeline at segmentNum -
 * startNumber.
 */
package app.core;

import java.math.RoundingMode;
import java.util.List;

public abstract class SegmentBase extends TimedSource {
    public final long presentationTimeOffset;
    /**
     * Entries are LongPair2 values, with first used as a start time and second as a duration; null
     * selects fixed-length mode.
     */
    public final List segmentTimeline;
    public final long startNumber;
    public final long timeShiftOffset;
    public final long timescale;
    public final long frameDurationUnits;

    public SegmentBase(RangedUri initialization,
                       long startTime,
                       long endTime,
                       long startNumber,
                       long timescale,
                       List segmentTimeline,
                       long timeShiftOffset,
                       long presentationTimeOffset,
                       long frameDurationUnits) {
        super(initialization, startTime, endTime);
        this.startNumber = startNumber;
        this.timescale = timescale;
        this.segmentTimeline = segmentTimeline;
        this.timeShiftOffset = timeShiftOffset;
        this.presentationTimeOffset = presentationTimeOffset;
        this.frameDurationUnits = frameDurationUnits;
    }

    public abstract RangedUri getSegmentUrl(DashRepresentation representation, long segmentNum);

    public boolean usesSegmentTimeline() {
        return this.segmentTimeline != null;
    }

    public final long getSegmentDurationUs(long minSegmentNum, long maxSegmentNum) {
        List list = this.segmentTimeline;
        long durationUs;
        long firstSegmentNum = this.startNumber;
        if (list != null) {
            // In timeline mode the entry's duration is converted to microseconds; a number outside
            // the list throws.
            durationUs = ((LongPair2) list.get((int) (minSegmentNum - firstSegmentNum)))
                    .second * 1000000L;
        } else {
            long segmentCount = getSegmentCount(maxSegmentNum);
            // The last segment of a known count instead returns maxSegmentNum minus that segment's
            // start, e.g. 20,000,000 − 16,000,000 = 4,000,000.
            if (segmentCount == -1 || minSegmentNum != (firstSegmentNum + segmentCount) - 1) {
                durationUs = this.timescale * 1000000L;
            } else {
                // The last segment runs up to the given end time
                return maxSegmentNum - getSegmentTimeUs(minSegmentNum);
            }
        }
        return durationUs / this.startTime;
    }

    public final long getFirstSegmentNum(long segmentCount, long minSegmentNum) {
        long rangeTimeUs = getSegmentCount(segmentCount);
        long firstSegmentNum = this.startNumber;
        // Only with an unknown count and presentationTimeOffset not equal to Long.MIN_VALUE + 1
        // does the first segment move past startNumber, to the segment holding nowUs minus
        // frameDurationUnits and presentationTimeOffset.
        if (rangeTimeUs == -1 && this.presentationTimeOffset != -9223372036854775807L) {
            firstSegmentNum = Math.max(firstSegmentNum,
                    getSegmentNumForTimeUs((minSegmentNum - this.frameDurationUnits) - this.presentationTimeOffset,
                            segmentCount));
        }
        return firstSegmentNum;
    }

    public abstract long getSegmentCount(long periodDurationUs);

    public final long getSegmentNumForTime(long periodDurationUs, long nowUs) {
        long segmentCount = getSegmentCount(periodDurationUs);
        // A known count is returned as is; otherwise the result is the span from the first
        // available segment to the one at nowUs shifted by timeShiftOffset, narrowed to int.
        return segmentCount != -1
                ? segmentCount
                : (int) (getSegmentNumForTimeUs(((nowUs - this.frameDurationUnits) + this.timeShiftOffset),
                periodDurationUs) -
                getFirstSegmentNum(periodDurationUs, nowUs));

    }

    public final long getSegmentTimeUs(long segmentNum) {
        long durationUs;
        // The start in timeline units is the entry's first value minus endTime, or the index times
        // the fixed length, then scaled to microseconds rounding down. With startNumber 1,
        // timescale 4000 and startTime 1000, segment 3 gives 2 × 4000 = 8000 units, i.e. 8,000,000
        // µs.
        long segmentNumDiff = segmentNum - this.startNumber;
        if (this.segmentTimeline != null) {
            durationUs = ((LongPair2) this.segmentTimeline.get((int) segmentNumDiff)).first -
                    this.endTime;
        } else {
            durationUs = segmentNumDiff * this.timescale;
        }
        return Util.multiplyDivide(durationUs, 1000000L, this.startTime, RoundingMode.FLOOR);
    }

    public final long getSegmentNumForTimeUs(long maxSegmentNum, long minSegmentNum) {
        long segmentCount = getSegmentCount(minSegmentNum);
        long firstSegmentNum = this.startNumber;
        // A count of zero falls back to startNumber.
        if (segmentCount != 0) {
            if (this.segmentTimeline != null) {
                // Binary search over the segment start times
                long high = (firstSegmentNum + segmentCount) - 1;
                long low = firstSegmentNum;
                // An exact start match returns that segment; otherwise high ends on the last
                // segment starting before the time, and a time before every start returns
                // startNumber.
                while (low <= high) {
                    long mid = ((high - low) / 2) + low;
                    long segmentTimeUs = getSegmentTimeUs(mid);
                    if (segmentTimeUs < maxSegmentNum) {
                        low = mid + 1;
                    } else if (segmentTimeUs <= maxSegmentNum) {
                        return mid;
                    } else {
                        high = mid - 1;
                    }
                }
                return low == firstSegmentNum ? low : high;
            } else {
                // Fixed mode divides the time by the per-segment microseconds, 9,000,000 /
                // 4,000,000 = 2, giving startNumber + 2; a known count caps it at the last
                // segment.
                long segmentOffset = maxSegmentNum / (this.timescale * 1000000L / this.startTime);
                long segmentNum = segmentOffset + firstSegmentNum;
                if (segmentNum >= firstSegmentNum) {
                    return segmentCount != -1 ? Math.min(segmentNum, (firstSegmentNum + segmentCount) - 1) : segmentNum;
                }
            }
        }
        return firstSegmentNum;
    }
}
