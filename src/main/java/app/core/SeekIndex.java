/*
 * Holds one stream's seek table for a media3 SeekMap. Each entry pairs a value in sampleOffsets,
 * scaled by duration / timeScale into a time, with the position in sampleTimes. findRange turns a
 * time into that scale, finds the last entry not above it, and returns that point alone on an
 * exact hit or paired with the next one. codec and altCodec are built from the stream number and a
 * type that must be 1 or 2.
 */
package app.core;

import androidx.media3.extractor.SeekPoint;

import androidx.media3.extractor.SeekMap;

public final class SeekIndex {
    public final int altCodec;
    public final int codec;
    public int cachedIndex;
    public final long duration;
    public int entryCount;
    public int hintIndex;
    public int lastIndex;
    public final TrackSink sink;
    public long[] sampleTimes;
    public int[] sampleOffsets;
    public final int timeScale;
    public int writeCount;

    public SeekIndex(int i, int i2, long j, int i3, TrackSink sink) {
        boolean z = i2 == 1 || i2 == 2;
        Assertions.checkArgument(z);
        this.duration = j;
        this.timeScale = i3;
        this.sink = sink;
        // Two ASCII digits of the stream number in the low bytes
        int streamId = ((i / 10) + 48) | (((i % 10) + 48) << 8);
        this.codec = (i2 == 2 ? 1667497984 : 1651965952) | streamId;
        this.altCodec = i2 == 2 ? streamId | 0x62640000 : -1;
        this.sampleTimes = new long[512];
        this.sampleOffsets = new int[512];
    }

    public final SeekPoint getPoint(int i) {
        // duration * 1 / timeScale uses integer division: duration 1000000 and timeScale 30 give
        // 33333 per unit, so an entry of 90 maps to 2999970.
        return new SeekPoint(this.duration * 1 / this.timeScale * this.sampleOffsets[i], this.sampleTimes[i]);
    }

    public final SeekMap.SeekPoints findRange(long j) {
        int round = (int) (j / (this.duration * 1 / ((long) this.timeScale)));
        int index = SearchUtils.binarySearchFloor(this.sampleOffsets, round, true, true);
        if (this.sampleOffsets[index] == round) {
            SeekPoint point = getPoint(index);
            return new SeekMap.SeekPoints(point, point);
        }
        SeekPoint point2 = getPoint(index);
        index++;
        if (index < this.sampleTimes.length) {
            return new SeekMap.SeekPoints(point2, getPoint(index));
        }
        return new SeekMap.SeekPoints(point2, point2);
    }
}
