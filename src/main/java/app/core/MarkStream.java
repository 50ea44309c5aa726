package app.core;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * A buffered stream an image decode reads through, so the header parsers and the decoder can
 * mark and go back to its start. fixMarkLimit keeps the mark valid however far the decoder reads;
 * release lets go of the buffer once the decode is over.
 */
public final class MarkStream extends BufferedInputStream {
    public static final int BUFFER_SIZE = 64 * 1024;

    public final ArrayPool arrayPool;

    public MarkStream(InputStream in, ArrayPool arrayPool) {
        super(in, BUFFER_SIZE);
        this.arrayPool = arrayPool;
    }

    public final synchronized void fixMarkLimit() {
        this.marklimit = this.buf.length;
    }

    public final synchronized void release() {
        this.buf = new byte[0];
        this.count = 0;
        this.pos = 0;
        this.markpos = -1;
    }
}
