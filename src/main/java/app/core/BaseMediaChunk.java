/*
 * Abstract loadable chunk of media that records the request, the track and its selection details,
 * and the chunk's time span in microseconds.
 */
package app.core;

import androidx.media3.datasource.DataSource;

import androidx.media3.datasource.DataSpec;

import androidx.media3.common.Format;

public abstract class BaseMediaChunk implements Loadable {
    public final ByteCountingDataSource dataSource;
    public final DataSpec dataSpec;
    public final int trackType;
    public final Format trackFormat;
    public final int trackSelectionReason;
    public final Object trackSelectionData;
    public final long startTimeUs;
    public final long endTimeUs;
    public final long chunkUid;

    public BaseMediaChunk(DataSource dataSource, DataSpec dataSpec, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long startTimeUs, long endTimeUs) {
        // Every read goes through a byte-counting wrapper around the supplied source.
        this.dataSource = new ByteCountingDataSource(dataSource);
        this.dataSpec = dataSpec;
        this.trackType = trackType;
        this.trackFormat = trackFormat;
        this.trackSelectionReason = trackSelectionReason;
        this.trackSelectionData = trackSelectionData;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
        // Drawn from the shared LoadEventInfo.idCounter, so each constructed chunk takes the next
        // value of one counter.
        this.chunkUid = LoadEventInfo.idCounter.getAndIncrement();
    }
}
