/*
 * Wraps a stream source so that each read asks for at most 8192 bytes and positive counts are
 * added to bytesRead. The closed flag makes sure the owner's allocation is told the exchange is
 * done at most once. That happens either on the first close or, with the exception, on the first
 * read that fails with an IOException.
 */
package app.core;

import java.io.IOException;

public final class ByteCountingSource implements StreamSource5 {
    public final ResponseStream owner;
    public final StreamSource5 delegate;
    public boolean closed;
    public long bytesRead;

    public ByteCountingSource(ResponseStream owner, StreamSource5 source5) {
        this.owner = owner;
        if (source5 == null) {
            throw new IllegalArgumentException("delegate == null");
        }
        this.delegate = source5;
        this.closed = false;
        this.bytesRead = 0;
    }

    @Override
    public final Timeout timeout() {
        return this.delegate.timeout();
    }

    @Override
    public final void close() throws IOException {
        // The delegate is closed on every call, repeated ones included, before the flag is
        // checked.
        closeDelegate();
        if (this.closed) {
            return;
        }
        this.closed = true;
        ResponseStream owner = this.owner;
        owner.allocation.exchangeDone(false, owner, null);
    }

    @Override
    public final long read(long byteCount, Buffer buffer) {
        try {
            // For example, a request for 20000 bytes reads at most 8192, and a return of -1 leaves
            // bytesRead unchanged.
            long count = this.delegate.read(Math.min(byteCount, 8192L), buffer);
            if (count > 0) {
                this.bytesRead += count;
            }
            return count;
        } catch (Exception e) {
            // The delegate may throw IOException without declaring it
            if (e instanceof IOException && !this.closed) {
                this.closed = true;
                ResponseStream owner = this.owner;
                owner.allocation.exchangeDone(false, owner, (IOException) e);
            }
            // The exception is rethrown whether or not it was reported.
            throw e;
        }
    }

    public final void closeDelegate() throws IOException {
        this.delegate.close();
    }

    @Override
    public final String toString() {
        return getClass().getSimpleName() + "(" + this.delegate.toString() + ")";
    }
}
