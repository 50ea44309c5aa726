package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * An {@link InputStream} that reads from a {@link ByteBuffer}.
 *
 */
public final class ByteBufferInputStream extends InputStream {

    /**
     * The {@link ByteBuffer} to read.
     */
    private final ByteBuffer buffer;

    /**
     * The position where the buffer was most recently marked, or -1 if the buffer hasn't been
     * marked.
     */
    private int markPosition = -1;

    /**
     * @param buffer The buffer to read.
     */
    public ByteBufferInputStream(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public int available() {
        // The whole content is in memory, so this is the exact number of bytes left.
        return buffer.remaining();
    }

    @Override
    public synchronized void mark(int readLimit) {
        // readLimit is ignored because the buffer keeps every byte, so the mark never expires.
        markPosition = buffer.position();
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public int read() {
        // Masking keeps byte 0xFF from being returned as -1, the end-of-stream value.
        return !buffer.hasRemaining() ? -1 : buffer.get() & 0xFF;
    }

    @Override
    public synchronized void reset() throws IOException {
        // Calling position through Buffer binds to a method present on every runtime; ByteBuffer
        // has its own override only from Java 9 on. Reset can repeat once a mark is set.
        if (markPosition == -1) {
            throw new IOException("Cannot reset to unset mark position");
        }
        ((Buffer) buffer).position(markPosition);
    }

    @Override
    public long skip(long byteCount) {
        if (!buffer.hasRemaining()) {
            return -1;
        }
        long bytesToSkip = Math.min(byteCount, buffer.remaining());
        ((Buffer) buffer).position((int) (buffer.position() + bytesToSkip));
        return bytesToSkip;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) {
        if (!buffer.hasRemaining()) {
            return -1;
        }
        // A zero length with bytes remaining returns 0 without consuming anything.
        int bytesToRead = Math.min(length, buffer.remaining());
        buffer.get(bytes, offset, bytesToRead);
        return bytesToRead;
    }
}
