/*
 * Wraps one image extractor chosen at construction and forwards the Demuxer calls to it. The first
 * constructor stores the caller's type and installs a PNG or BMP RawExtractor. The second always
 * uses type 2 and installs either a JPEG RawExtractor or a JpegDemuxer. Each forwarding method
 * switches on type: cases 0 and 1 cast the delegate to RawExtractor, and the default branch calls
 * it through the interface. The caller must call setListener before advance and readInto, which
 * pass the input straight through.
 */
package app.core;

import androidx.media3.extractor.ExtractorInput;

import java.io.EOFException;
import java.io.IOException;
import java.util.List;

public final class ImageExtractorWrapper implements Demuxer {
    /**
     * Assigned once in a constructor. When type is 0 or 1 it always holds a RawExtractor, because
     * only the first constructor can set those types.
     */
    public final Demuxer delegate;
    /**
     * Picks the branch in every switch below. A caller passing 2 to the first constructor gets the
     * BMP extractor but the default branches.
     */
    public final int type;

    /**
     * Every type other than 1, including 0, gets the BMP extractor. The byte argument is never
     * read.
     */
    public ImageExtractorWrapper(int type, byte unused) {
        this.type = type;
        switch (type) {
            case 1:
                // Only type 1 reaches this branch. Any other value, such as 0, 2 or a negative
                // number, falls to the BMP extractor.
                this.delegate = new RawExtractor(35152, 2, "image/png");
                return;
            default:
                this.delegate = new RawExtractor(16973, 2, "image/bmp");
                return;
        }
    }

    private final void initBuffers() {
        switch (this.type) {
        }
    }

    private final void flushBuffers() {
        switch (this.type) {
        }
    }

    @Override // app.core.Demuxer
    public final Demuxer duplicate() {
        switch (this.type) {
        }
        // Returns this same instance for every type, not a copy.
        return this;
    }

    @Override // app.core.Demuxer
    public final void seek(long j, long j2) {
        // Every branch makes the same seek call; only how the delegate is reached differs.
        switch (this.type) {
            case 0:
                ((RawExtractor) this.delegate).seek(j, j2);
                return;
            case 1:
                ((RawExtractor) this.delegate).seek(j, j2);
                return;
            default:
                this.delegate.seek(j, j2);
                return;
        }
    }

    @Override // app.core.Demuxer
    public final List getTracks() {
        // Every branch returns the same shared empty array, so no type reports tracks through this
        // wrapper.
        switch (this.type) {
            case 0:
                Qp emptyIterator = ImmutableList.EMPTY_ITERATOR;
                return ImmutableObjectArray.EMPTY;
            case 1:
                Qp emptyIterator2 = ImmutableList.EMPTY_ITERATOR;
                return ImmutableObjectArray.EMPTY;
            default:
                Qp emptyIterator3 = ImmutableList.EMPTY_ITERATOR;
                return ImmutableObjectArray.EMPTY;
        }
    }

    /**
     * This constructor always sets type 2, so calls take the default branches. Bit 0 of i chooses
     * the raw JPEG extractor over JpegDemuxer.
     */
    public ImageExtractorWrapper(int i) {
        this.type = 2;
        if ((i & 1) != 0) {
            this.delegate = new RawExtractor(65496, 2, "image/jpeg");
        } else {
            this.delegate = new JpegDemuxer();
        }
    }

    @Override // app.core.Demuxer
    public final boolean advance(ExtractorInput extractorInput) throws IOException {
        // Cases 0 and 1 cast to RawExtractor, which the first constructor always installs. Other
        // types go through the Demuxer interface.
        switch (this.type) {
            case 0:
                return ((RawExtractor) this.delegate).advance(extractorInput);
            case 1:
                return ((RawExtractor) this.delegate).advance(extractorInput);
            default:
                return this.delegate.advance(extractorInput);
        }
    }

    @Override // app.core.Demuxer
    public final int readInto(ExtractorInput extractorInput, Stamp stamp) throws IOException {
        // Returns the delegate's result code unchanged, so callers read it exactly as the delegate
        // defines it.
        switch (this.type) {
            case 0:
                return ((RawExtractor) this.delegate).readInto(extractorInput, stamp);
            case 1:
                return ((RawExtractor) this.delegate).readInto(extractorInput, stamp);
            default:
                return this.delegate.readInto(extractorInput, stamp);
        }
    }

    @Override // app.core.Demuxer
    public final void setListener(ExtractorOutput extractorOutput) {
        switch (this.type) {
            case 0:
                ((RawExtractor) this.delegate).setListener(extractorOutput);
                return;
            case 1:
                ((RawExtractor) this.delegate).setListener(extractorOutput);
                return;
            default:
                this.delegate.setListener(extractorOutput);
                return;
        }
    }

    @Override // app.core.Demuxer
    public final void release() {
        // Types 0 and 1 never release their RawExtractor. Type 2 does, so a wrapper from the
        // second constructor releases its JpegDemuxer or JPEG RawExtractor.
        switch (this.type) {
            case 0:
            case 1:
                return;
            default:
                this.delegate.release();
                return;
        }
    }
}
