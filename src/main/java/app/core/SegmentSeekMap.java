/*
 * Answers seek queries for a media3 extractor from one of three sources chosen by seekMode. It can
 * pick the earliest result among several seek indexes, or map microseconds to sample numbers and
 * byte offsets through a FLAC seek table. Otherwise it returns a fixed pair of seek points.
 * getSeekPoints, getDurationUs and isSeekable all switch on the same mode, so source must match
 * it. The two constructors that take only longs always build mode 2.
 */
package app.core;

import androidx.media3.extractor.FlacStreamMetadata;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.SeekPoint;

/**
 * SeekMap with three modes picked by seekMode: 0 reads a MultiSeekIndex, 1 reads a StreamInfo
 * table, 2 returns one fixed SeekMap.SeekPoints.
 */
public class SegmentSeekMap 
implements SeekMap {
    public final Object source;
    /**
     * Modes 0 and 2 report this as the duration. In mode 1 it is instead added to every table
     * offset as a base byte position, and the duration comes from the metadata.
     */
    public final long durationUs;
    /**
     * All three switches assume this agrees with the runtime class of source.
     */
    public int seekMode;

    public SegmentSeekMap(Object source, long durationUs, int seekMode) {
        this.seekMode = seekMode;
        this.source = source;
        this.durationUs = durationUs;
    }

    public SegmentSeekMap(long durationUs) {
        // Delegates with position 0, giving a mode 2 map whose duration is durationUs.
        this(durationUs, 0L);
    }

    @Override
    public final SeekMap.SeekPoints getSeekPoints(long timeUs) {
        switch (seekMode) {
            case 0: { // source holds several seek indexes; the lowest first position wins
                MultiSeekIndex multi = (MultiSeekIndex) source;
                // Every index is queried first. The second loop then keeps the range whose first
                // point has the smallest position; on a tie the earlier index stays, because >=
                // skips the candidate. indexes must hold at least one entry, since ranges[0] is
                // read unconditionally.
                SeekMap.SeekPoints[] ranges = new SeekMap.SeekPoints[multi.indexes.length];
                for (int index = 0; index < multi.indexes.length; ++index) {
                    ranges[index] = multi.indexes[index].findRange(timeUs);
                }
                SeekMap.SeekPoints best = ranges[0];
                for (int index = 1; index < multi.indexes.length; ++index) {
                    SeekMap.SeekPoints candidate = ranges[index];
                    if (candidate.first.position >= best.first.position) continue;
                    best = candidate;
                }
                return best;
            }
            case 1: { // source holds a table of sample times and byte offsets
                FlacStreamMetadata info = (FlacStreamMetadata) source;
                // The seek table must be present; this check runs before any lookup.
                Assertions.checkNotNull(info.seekTable);
                FlacStreamMetadata.SeekTable table = info.seekTable;
                long[] times = table.pointSampleNumbers;
                long[] offsets = table.pointOffsets;
                long timeScale = info.sampleRate;
                // The time is converted to a sample number and clamped to the stream. At a sample
                // rate of 44100 and a timeUs of 2,000,000 this gives 88200, and anything past the
                // end becomes totalSamples - 1.
                long sampleIndex = Util.constrainValue(timeScale * timeUs / 1000000L, 0L, info.totalSamples - 1L);
                // The floor search gives the table index of the point at or before that sample. An
                // index of -1 is handled as sample 0 at offset 0.
                int index = Util.binarySearchFloor(times, sampleIndex, true, false);
                long sampleTime = index == -1 ? 0L : times[index];
                long sampleOffset = index == -1 ? 0L : offsets[index];
                long base = durationUs;
                long seekTimeUs = sampleTime * 1000000L / info.sampleRate;
                SeekPoint seekPoint = new SeekPoint(seekTimeUs, base + sampleOffset);
                // A single point is returned when the match is exact or the index is the last
                // table entry, since there is no later point. Otherwise the next entry becomes the
                // second point, so the caller gets the pair around the time. With index -1, the
                // second point is entry 0.
                SeekMap.SeekPoints points = seekTimeUs == timeUs || index == times.length - 1 ? new SeekMap.SeekPoints(seekPoint, seekPoint) : new SeekMap.SeekPoints(seekPoint, new SeekPoint(times[index + 1] * 1000000L / info.sampleRate, base + offsets[index + 1]));
                return points;
            }
            default: {
                // Mode 2 ignores timeUs and returns the same stored pair for every query.
                SeekMap.SeekPoints points = (SeekMap.SeekPoints) source;
                return points;
            }
        }
    }

    @Override
    public final long getDurationUs() {
        switch (seekMode) {
            case 0: {
                long duration = durationUs;
                return duration;
            }
            case 1: {
                FlacStreamMetadata info = (FlacStreamMetadata) source;
                // Mode 1 reports the metadata's own duration rather than the field.
                long duration = info.getDurationUs();
                return duration;
            }
            default: {
                long duration = durationUs;
                return duration;
            }
        }
    }

    @Override
    public final boolean isSeekable() {
        // Only modes 0 and 1 can seek; a fixed SeekMap.SeekPoints (mode 2) cannot.
        switch (seekMode) {
            case 0: {
                return true;
            }
            case 1: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * seekMode is forced to 2 whatever the caller intends, and durationUs is used only as the
     * reported duration.
     */
    public SegmentSeekMap(long durationUs, long position) {
        this.seekMode = 2;
        this.durationUs = durationUs;
        // Both ends are the same point at time 0; position 0 reuses SeekPoint.START instead of
        // a new point.
        SeekPoint point = position == 0L ? SeekPoint.START : new SeekPoint(0L, position);
        source = new SeekMap.SeekPoints(point, point);
    }
}
