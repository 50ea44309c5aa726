package app.core;

import androidx.media3.extractor.SeekPoint;

import androidx.media3.extractor.SeekMap;

public final class SeekTable implements SeekMap {
    public final long durationUs;
    public final boolean isSeekable;
    public final long[] offsets;
    public final long[] timesUs;

    /**
     * Both arrays must have the same length, or checkArgument throws. Empty arrays make the table
     * unseekable. When the first offset is above zero, a zero entry is prepended in new arrays, so
     * offsets [100, 200] become [0, 100, 200]. Otherwise the caller's arrays are kept as passed.
     */
    public SeekTable(long durationUs, long[] timesUs, long[] offsetsBytes) {
        Assertions.checkArgument(timesUs.length == offsetsBytes.length);
        int length = offsetsBytes.length;
        this.isSeekable = length > 0;
        // Prepend a zero entry when the table does not start at zero.
        if (this.isSeekable && offsetsBytes[0] > 0) {
            int size = length + 1;
            this.timesUs = new long[size];
            this.offsets = new long[size];
            System.arraycopy(timesUs, 0, this.timesUs, 1, length);
            System.arraycopy(offsetsBytes, 0, this.offsets, 1, length);
        } else {
            this.timesUs = timesUs;
            this.offsets = offsetsBytes;
        }
        this.durationUs = durationUs;
    }

    @Override // app.core.SeekPositionMap
    public final boolean isSeekable() {
        return this.isSeekable;
    }

    @Override // app.core.SeekPositionMap
    public final SeekMap.SeekPoints getSeekPoints(long timeUs) {
        // An unseekable table always answers with START for both points.
        if (!this.isSeekable) {
            SeekPoint samplePoint = SeekPoint.START;
            return new SeekMap.SeekPoints(samplePoint, samplePoint);
        }
        int index = SearchUtils.binarySearchFloor(this.offsets, timeUs, true);
        SeekPoint floor = new SeekPoint(this.offsets[index], this.timesUs[index]);
        // An exact hit, or the last entry, returns the same point twice because there is no
        // following entry.
        if (this.offsets[index] == timeUs || index == this.offsets.length - 1) {
            return new SeekMap.SeekPoints(floor, floor);
        }
        return new SeekMap.SeekPoints(floor, new SeekPoint(this.offsets[index + 1], this.timesUs[index + 1]));
    }

    @Override // app.core.SeekPositionMap
    public final long getDurationUs() {
        return this.durationUs;
    }
}
