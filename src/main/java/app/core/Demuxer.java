/*
 * Extractor contract: advance reads from an ExtractorInput, readInto fills a Stamp, seek
 * repositions, and duplicate yields another instance.
 */
package app.core;

import androidx.media3.extractor.ExtractorInput;

import java.io.EOFException;
import java.io.IOException;
import java.util.List;

public interface Demuxer {

    boolean advance(ExtractorInput input) throws IOException;

    void release();

    void seek(long contentPosition, long netError);

    void setListener(ExtractorOutput listener);

    int readInto(ExtractorInput stream, Stamp dest) throws IOException;

    Demuxer duplicate();

    List getTracks();
}
