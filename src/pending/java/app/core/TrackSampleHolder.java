/*
 * Abstract media chunk that adds a second start and end time pair to the chunk's own, plus a track
 * output and an offsets array for subclasses.
 */
package app.core;

import androidx.media3.datasource.DataSpec;

import androidx.media3.common.Format;

public abstract class TrackSampleHolder extends TimedMediaChunk {

    public final long startTimeUs2;
    public final long endTimeUs2;
    public FormatHolder trackOutput;
    public int[] offsets;

    public TrackSampleHolder(DataSource dataSource, DataSpec dataSpec, Format format, int selectionReason, Object selectionData, long startTimeUs, long endTimeUs, long startTimeUs2, long endTimeUs2, long chunkIndex) {
        super(dataSource, dataSpec, format, selectionReason, selectionData, startTimeUs, endTimeUs, chunkIndex);
        this.startTimeUs2 = startTimeUs2;
        this.endTimeUs2 = endTimeUs2;
    }

    /**
     * offsets must be assigned first: a null array fails Assertions.checkNotNull, and an
     * out-of-range index throws.
     */
    public final int getOffset(int index) {
        int[] iArr = this.offsets;
        Assertions.checkNotNull(iArr);
        return iArr[index];
    }
}
