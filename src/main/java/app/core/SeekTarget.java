/*
 * Interface for seeking to a position in a period, reading chunks from an extractor input and
 * signalling that a segment has ended.
 */
package app.core;

import androidx.media3.extractor.ExtractorInput;

public interface SeekTarget {
    void seekTo(int period, long ms);

    boolean tryReadChunk(ExtractorInput input, long positionUs);

    void onSegmentEnd(long startUs);
}
