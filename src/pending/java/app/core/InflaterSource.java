/*
 * Decompresses bytes from a buffered source into a segment buffer with java.util.zip.Inflater,
 * feeding the inflater straight from the source's head segment. Bytes given to the inflater stay
 * in the source until used; pending counts them, and after each step the used share is skipped
 * from the source. read() returns the number of inflated bytes, or -1 at the end of the compressed
 * stream, and close() ends the inflater once.
 */
package app.core;

import java.io.EOFException;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/** Source that inflates compressed data read from an upstream buffered source. */
public final class InflaterSource implements StreamSource {
    public final BufferedSource source;
    public final Inflater inflater;
    /**
     * Bytes of the current head segment given to the inflater but not yet skipped from the source.
     * Example: a segment with pos 100 and limit 8192 gives 8092; if the inflater leaves 92 unread,
     * 8000 are skipped and pending becomes 92.
     */
    public int pending;
    public boolean closed;

    public InflaterSource(BufferedSource bufferedSource, Inflater inflater) {
        this.source = bufferedSource;
        this.inflater = inflater;
    }

    @Override // app.core.StreamSource
    public final Timeout timeout() {
        return this.source.upstream.timeout();
    }

    /**
     * Releases the inflater and closes the underlying source; does nothing if already closed.
     */
    @Override // app.core.StreamSource
    public final void close() throws IOException {
        if (!this.closed) {
            // The inflater is ended before the source is closed. After the first call, closed
            // makes a second close do nothing and makes read() throw IllegalStateException.
            this.inflater.end();
            this.closed = true;
            this.source.close();
        }
    }

    /**
     * Inflates data from the source into the given buffer.
     *
     * @param j  requested byte count (not used)
     * @param buffer2 buffer that receives the inflated bytes
     * @return  number of bytes inflated, or -1 when the compressed stream has ended
     */
    @Override // app.core.StreamSource
    public final long read(long j, SegmentBuffer buffer2) {
        try {
            if (this.closed) {
                throw new IllegalStateException("closed");
            }
            while (true) {
                Inflater inflater = this.inflater;
                BufferedSource source = this.source;
                boolean exhausted = false;
                if (inflater.needsInput()) {
                    int pending = this.pending;
                    if (pending != 0) {
                        int consumed = pending - inflater.getRemaining();
                        this.pending -= consumed;
                        source.skip(consumed);
                    }
                    // Invariant: once the inflater asks for input, it has used every byte it was
                    // given.
                    if (inflater.getRemaining() != 0) {
                        throw new IllegalStateException("?");
                    }
                    // At end of source no new input is set; exhausted lets the inflate step below
                    // tell a cut-off stream from a finished one.
                    if (source.exhausted()) {
                        exhausted = true;
                    } else {
                        Segment segment2 = source.buffer.head;
                        int limit = segment2.limit;
                        int pos = segment2.pos;
                        this.pending = limit - pos;
                        inflater.setInput(segment2.data, pos, this.pending);
                    }
                }
                try {
                    Segment segment = buffer2.writableSegment(1);
                    // Fills at most the free space of the 8192-byte segment, that is 8192 minus
                    // its limit.
                    int i = (int) Math.min(8192L, 8192 - segment.limit);
                    int inflated = inflater.inflate(segment.data, segment.limit, i);
                    if (inflated > 0) {
                        segment.limit += inflated;
                        long count = inflated;
                        buffer2.size = buffer2.size + count;
                        return count;
                    }
                    // Zero output while the stream is neither finished nor waiting for a
                    // dictionary means more input is needed: the loop feeds more, or throws
                    // EOFException if the source is empty.
                    if (!inflater.finished() && !inflater.needsDictionary()) {
                        if (exhausted) {
                            throw new EOFException("source exhausted prematurely");
                        }
                        continue;
                    }
                    // At the end of the compressed data the used bytes are released, so any bytes
                    // after it stay readable in the source.
                    int before = this.pending;
                    if (before != 0) {
                        int consumed = before - inflater.getRemaining();
                        this.pending -= consumed;
                        source.skip(consumed);
                    }
                    // A segment that got no bytes in this call is unlinked and recycled, so the
                    // buffer is not left with an empty head.
                    if (segment.pos == segment.limit) {
                        buffer2.head = segment.pop();
                        Preconditions.recycle(segment);
                    }
                    return -1L;
                } catch (DataFormatException e) {
                    throw new IOException(e);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows any throwable, including checked ones, without wrapping it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
