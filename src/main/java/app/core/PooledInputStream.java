/*
 * InputStream that forwards every call to the MarkStream in stream. read and skip store any
 * IOException in exception before rethrowing it, so the failure can be checked afterwards.
 * Instances are returned to the shared static pool through release.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

public final class PooledInputStream extends InputStream {
    public static final ArrayDeque pool;
    /**
     * Set only when read or skip fails. available, close, mark and reset let exceptions pass
     * without recording them.
     */
    public IOException exception;
    public MarkStream stream;

    static {
        char[] chars = BitmapUtils.hashChars;
        pool = new ArrayDeque(0);
    }

    @Override
    public final int available() throws IOException {
        return stream.available();
    }

    @Override
    public final void close() throws IOException {
        stream.close();
    }

    /**
     * Clears both fields and then adds this instance to the pool while holding its lock. stream
     * must be set again before reuse, because every forwarding method dereferences it.
     */
    public final void release() {
        exception = null;
        stream = null;
        ArrayDeque arrayDeque = pool;
        synchronized (arrayDeque) {
            arrayDeque.offer(this);
        }
    }

    @Override
    public final void mark(int i) {
        stream.mark(i);
    }

    @Override
    public final boolean markSupported() {
        // Dereferences stream so that an unset stream fails here, then reports mark support
        // unconditionally.
        stream.getClass();
        return true;
    }

    @Override
    public final int read() throws IOException {
        try {
            return stream.read();
        } catch (IOException iOException) {
            this.exception = iOException;
            throw iOException;
        }
    }

    @Override
    public final synchronized void reset() throws IOException {
        stream.reset();
    }

    @Override
    public final long skip(long j) throws IOException {
        try {
            return stream.skip(j);
        } catch (IOException iOException) {
            this.exception = iOException;
            throw iOException;
        }
    }

    @Override
    public final int read(byte[] bArr) throws IOException {
        try {
            return stream.read(bArr);
        } catch (IOException iOException) {
            this.exception = iOException;
            throw iOException;
        }
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) throws IOException {
        try {
            return stream.read(bArr, i, i2);
        } catch (IOException iOException) {
            this.exception = iOException;
            throw iOException;
        }
    }
}
