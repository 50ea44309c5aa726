package app.core;

import androidx.media3.common.Format;

/**
 * Receiver for track formats, sample data and per-sample metadata from a reader.
 */
public interface TrackSink {

    void onVideoSize(ParsableBytes parsableBytes, int i, int i2);

    void onSourceInfo(Format format);

    void onTrackChanged(int i, ParsableBytes parsableBytes);

    int readSample(SampleInput input, int i, boolean z);

    int skipSample(SampleInput input, int i, boolean z);

    void queueBuffer(long j, int i, int i2, int i3, SampleMetadata sampleMetadata);
}
