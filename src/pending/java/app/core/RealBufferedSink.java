/*
 * Buffers writes in front of a ByteSink. Each write lands in an in-memory Buffer2, then
 * emitCompleteSegments forwards everything except a partly filled, still-writable tail segment, so
 * small writes pile up instead of reaching the sink one by one. flush sends the whole buffer and
 * flushes the sink. close writes what remains, closes the sink even if that write failed, and
 * marks the object closed. Every write method and flush throws IllegalStateException after close,
 * and a repeated close returns at once.
 */
package app.core;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class RealBufferedSink implements ByteStream {
    public final Buffer2 buffer = new Buffer2();
    public final ByteSink sink;
    /**
     * Set by close(); once true, the write methods, flush and emitCompleteSegments throw.
     */
    public boolean closed;

    public RealBufferedSink(ByteSink sink) {
        this.sink = sink;
    }

    /**
     * Sends buffered bytes minus an owned tail whose limit is under 8192. With a full 8192-byte
     * head and a tail at pos 0 and limit 1808, size 10000 emits 8192 bytes and keeps 1808.
     */
    public ByteStream emitCompleteSegments() {
        if (!(!this.closed)) {
            throw new IllegalStateException("closed".toString());
        }
        Buffer2 source = this.buffer;
        long byteCount = source.size;
        // An empty buffer emits nothing, and head is not read.
        if (byteCount == 0) {
            byteCount = 0;
        } else {
            Segment tail = source.head.prev;
            int limit = tail.limit;
            // Keep a partially filled, writable tail segment buffered.
            if (limit < 8192 && tail.owner) {
                byteCount -= (long) (limit - tail.pos);
            }
        }
        // Only a positive count reaches the sink, so a buffer holding just a partial tail causes
        // no write call.
        if (byteCount > 0) {
            this.sink.write2(byteCount, source);
        }
        return this;
    }

    @Override
    public Timeout timeout() {
        return this.sink.timeout();
    }

    @Override
    public String toString() {
        return "buffer(" + this.sink + ')';
    }

    // ByteSink
    @Override
    public void write2(long byteCount, Buffer2 source) {
        if (!(!this.closed)) {
            throw new IllegalStateException("closed".toString());
        }
        // Bytes moved from source are staged here first, and only complete segments go on to the
        // sink.
        this.buffer.write2(byteCount, source);
        emitCompleteSegments();
    }

    @Override
    public void flush() throws IOException {
        if (!(!this.closed)) {
            throw new IllegalStateException("closed".toString());
        }
        Buffer2 buffer2 = this.buffer;
        long size = buffer2.size;
        ByteSink target = this.sink;
        // Unlike emitCompleteSegments, this also sends the partial tail, and the sink is flushed
        // even when nothing was buffered.
        if (size > 0) {
            target.write2(size, buffer2);
        }
        target.flush();
    }

    @Override
    public void close() {
        ByteSink javaSink = this.sink;
        if (this.closed) {
            return;
        }
        // Keeps the first failure, whether from writing leftovers or from closing the sink, and
        // drops any later one. The sink is closed even when the write failed.
        Throwable thrown = null;
        try {
            Buffer2 pending = this.buffer;
            long size = pending.size;
            if (size > 0) {
                javaSink.write2(size, pending);
            }
        } catch (Throwable e) {
            thrown = e;
        }
        try {
            javaSink.close();
        } catch (Throwable e2) {
            if (thrown == null) {
                thrown = e2;
            }
        }
        // closed is set before rethrowing, so a failed close still counts as closed and a second
        // close returns at once.
        this.closed = true;
        if (thrown != null) {
            throw rethrow(thrown);
        }
    }

    @Override
    public boolean isOpen() {
        return !this.closed;
    }

    // ByteStream
    @Override
    public RealBufferedSink write(String string) {
        if (!(!this.closed)) {
            throw new IllegalStateException("closed".toString());
        }
        // The whole string is encoded as UTF-8, from index 0 to its length.
        this.buffer.writeUtf8(0, string.length(), string);
        emitCompleteSegments();
        return this;
    }

    @Override
    public RealBufferedSink writeByte(int b) {
        if (!(!this.closed)) {
            throw new IllegalStateException("closed".toString());
        }
        this.buffer.writeByte(b);
        emitCompleteSegments();
        return this;
    }

    @Override
    public RealBufferedSink writeShort(int s) {
        if (!(!this.closed)) {
            throw new IllegalStateException("closed".toString());
        }
        this.buffer.writeShort(s);
        emitCompleteSegments();
        return this;
    }

    @Override
    public RealBufferedSink writeInt(int i) {
        if (!(!this.closed)) {
            throw new IllegalStateException("closed".toString());
        }
        this.buffer.writeInt(i);
        emitCompleteSegments();
        return this;
    }

    @Override
    public RealBufferedSink writeLong(long v) {
        if (!(!this.closed)) {
            throw new IllegalStateException("closed".toString());
        }
        this.buffer.writeLong(v);
        emitCompleteSegments();
        return this;
    }

    @Override
    public RealBufferedSink write(byte[] source) {
        if (!(!this.closed)) {
            throw new IllegalStateException("closed".toString());
        }
        this.buffer.write(source, 0, source.length);
        emitCompleteSegments();
        return this;
    }

    @Override
    public int write(ByteBuffer source) {
        if (!(!this.closed)) {
            throw new IllegalStateException("closed".toString());
        }
        // Returns the byte count reported by the buffer's write of the ByteBuffer, after complete
        // segments are emitted.
        int result = this.buffer.write(source);
        emitCompleteSegments();
        return result;
    }

    /**
     * Same unchecked rethrow trick as elsewhere: the checked throwable passes through unwrapped,
     * and the return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
