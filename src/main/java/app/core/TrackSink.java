/*
 * Declares six callbacks on media3 types: receiving a Format, reading or skipping sample data from
 * a DataReader, and queuing a sample with a long, three ints and TrackOutput.CryptoData.
 */
package app.core;

import androidx.media3.common.DataReader;
import androidx.media3.common.Format;
import androidx.media3.extractor.TrackOutput;

public interface TrackSink {

    void onVideoSize(ParsableBytes parsableBytes, int i, int i2);

    void onSourceInfo(Format format);

    void onTrackChanged(int i, ParsableBytes parsableBytes);

    int readSample(DataReader input, int i, boolean z);

    int skipSample(DataReader input, int i, boolean z);

    void queueBuffer(long j, int i, int i2, int i3, TrackOutput.CryptoData sampleMetadata);
}
