/*
 * Wraps another Demuxer, forwarding reads and release to it. setListener puts an EncodingResult
 * between the wrapped extractor and the real output, built with the subtitle factory. That
 * EncodingResult is kept so seek can reset each track's decoder before forwarding the seek.
 */
package app.core;

import androidx.media3.extractor.ExtractorInput;

import android.util.SparseArray;

import java.io.EOFException;
import java.io.IOException;
import java.util.List;

public final class ExtractorWrapper implements Demuxer {
    public EncodingResult outputs;
    public final SubtitleCodecFactory factory;
    public final Demuxer extractor;

    public ExtractorWrapper(Demuxer extractor, SubtitleCodecFactory factory) {
        this.extractor = extractor;
        this.factory = factory;
    }

    @Override public Demuxer duplicate() {
        // Returns the wrapped extractor itself, not a new wrapper.
        return this.extractor;
    }

    @Override public void seek(long position, long timeUs) {
        EncodingResult outs = this.outputs;
        // Before setListener has been called, outputs is null and the seek is only forwarded.
        if (outs != null) {
            SparseArray entries = (SparseArray) outs.tracks;
            for (int i = 0; i < entries.size(); i++) {
                SampleDecoder decoder = ((TrackSink) entries.valueAt(i)).decoder;
                if (decoder != null) {
                    decoder.reset();
                }
            }
        }
        this.extractor.seek(position, timeUs);
    }

    @Override public List getTracks() {
        return ImmutableObjectArray.EMPTY;
    }

    @Override public boolean advance(ExtractorInput input) throws IOException {
        return this.extractor.advance(input);
    }

    @Override public int readInto(ExtractorInput input, Stamp stamp) throws IOException {
        return this.extractor.readInto(input, stamp);
    }

    @Override public void setListener(ExtractorOutput output) {
        EncodingResult wrapper = new EncodingResult(output, this.factory);
        this.outputs = wrapper;
        this.extractor.setListener(wrapper);
    }

    @Override public void release() {
        this.extractor.release();
    }
}
