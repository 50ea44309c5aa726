package app.core;

/**
 * The sample buffer a metadata decoder reads (Preconditions.decode): a heap-backed sample buffer
 * plus the offset of the stream's subsamples, which the renderer sets before decoding.
 */
public final class InputBuffer extends SampleBuffer {
    public long subsampleOffsetUs;

    public InputBuffer() {
        // Mode 1: the buffer grows on the heap as samples need.
        super(1);
    }
}
