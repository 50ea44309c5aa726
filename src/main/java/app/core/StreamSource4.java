/*
 * Declares reading from an ExtractorInput, exposing a SeekMap timeline, and seeking to a long
 * position.
 */
package app.core;

import androidx.media3.extractor.SeekMap;

import androidx.media3.extractor.ExtractorInput;

import java.io.IOException;

public interface StreamSource4 {
    long readAt(ExtractorInput extractorInput) throws IOException;

    SeekMap getTimeline();

    void seekTo(long j);
}
