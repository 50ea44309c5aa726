/*
 * Maps between media time and byte position using two parallel arrays, where index i pairs
 * byteOffsets[i] with timesUs[i]; both must be sorted ascending for the floor searches to work.
 * convert floor-searches the times and returns the matching offset, while getSeekPoints
 * floor-searches the offsets and returns one or two nearby entries.
 */
package app.core;

import androidx.media3.extractor.SeekPoint;

import androidx.media3.extractor.SeekMap;

public final class SeekTable2 implements TimeMapper {
    public final long[] byteOffsets;
    public final long[] timesUs;
    public final long totalLength;
    public final long durationUs;
    public final int chunkCount;

    public SeekTable2(long[] byteOffsets, long[] timesUs, long totalLength, long durationUs, int chunkCount) {
        this.byteOffsets = byteOffsets;
        this.timesUs = timesUs;
        this.totalLength = totalLength;
        this.durationUs = durationUs;
        this.chunkCount = chunkCount;
    }

    @Override
    public final long convert(long value) {
        return this.byteOffsets[MediaUtil.binarySearchFloor(this.timesUs, value, true)];
    }

    @Override
    public final long getPosition() {
        return this.durationUs;
    }

    @Override
    public final boolean isSeekable() {
        return true;
    }

    @Override
    public final SeekMap.SeekPoints getSeekPoints(long value) {
        long[] offsets = this.byteOffsets;
        int binarySearchFloor = MediaUtil.binarySearchFloor(offsets, value, true);
        long[] times = this.timesUs;
        SeekPoint samplePoint = new SeekPoint(offsets[binarySearchFloor], times[binarySearchFloor]);
        // When the floor entry lies strictly below the value and is not the last entry, the next
        // entry becomes the second point. For example, with offsets {0, 1000, 2000} and a floor
        // index of 1 for value 1500, the points fall at 1000 and 2000; an exact hit at 1000
        // returns that point twice.
        if (offsets[binarySearchFloor] < value && binarySearchFloor != offsets.length - 1) {
            int next = binarySearchFloor + 1;
            return new SeekMap.SeekPoints(samplePoint, new SeekPoint(offsets[next], times[next]));
        }
        return new SeekMap.SeekPoints(samplePoint, samplePoint);
    }

    @Override
    public final int getMode() {
        return this.chunkCount;
    }

    @Override
    public final long getDurationUs() {
        return this.totalLength;
    }
}
