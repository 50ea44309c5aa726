package app.core;

import androidx.media3.extractor.SeekPoint;

import androidx.media3.extractor.SeekMap;

public final class SeekTable implements SeekMap {
    public final long durationUs;
    public final boolean isSeekable;
    public final long[] timesUs;
    public final long[] positions;

    /**
     * Both arrays must have the same length, or checkArgument throws. Empty arrays make the table
     * unseekable. When the first time is above zero, a zero entry is prepended in new arrays, so
     * timesUs [100, 200] become [0, 100, 200]. Otherwise the caller's arrays are kept as passed.
     */
    public SeekTable(long durationUs, long[] positions, long[] timesUs) {
        Assertions.checkArgument(positions.length == timesUs.length);
        int length = timesUs.length;
        this.isSeekable = length > 0;
        // Prepend a zero entry when the table does not start at zero.
        if (this.isSeekable && timesUs[0] > 0) {
            int size = length + 1;
            this.positions = new long[size];
            this.timesUs = new long[size];
            System.arraycopy(positions, 0, this.positions, 1, length);
            System.arraycopy(timesUs, 0, this.timesUs, 1, length);
        } else {
            this.positions = positions;
            this.timesUs = timesUs;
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
        int index = SearchUtils.binarySearchFloor(this.timesUs, timeUs, true);
        SeekPoint floor = new SeekPoint(this.timesUs[index], this.positions[index]);
        // An exact hit, or the last entry, returns the same point twice because there is no
        // following entry.
        if (this.timesUs[index] == timeUs || index == this.timesUs.length - 1) {
            return new SeekMap.SeekPoints(floor, floor);
        }
        return new SeekMap.SeekPoints(floor, new SeekPoint(this.timesUs[index + 1], this.positions[index + 1]));
    }

    @Override // app.core.SeekPositionMap
    public final long getDurationUs() {
        return this.durationUs;
    }
}
