/*
 * InputStream over a ByteSource. The source is opened with spec on the first read of any kind, and
 * reads pass straight through to it. close() releases the source once no matter how often it is
 * called, and reading after close fails the checkState assertion.
 */
package app.core;

import java.io.InputStream;

public final class SourceInputStream extends InputStream {
    public boolean opened;
    public boolean closed;
    public final ByteSource source;
    public final SourceSpec spec;
    public final byte[] singleByteBuffer;

    public SourceInputStream(ByteSource byteSource, SourceSpec sourceSpec) {
        this.source = byteSource;
        this.spec = sourceSpec;
        this.singleByteBuffer = new byte[1];
        this.opened = false;
        this.closed = false;
    }

    @Override
    public final void close() {
        // The source is closed even if no read ever opened it.
        if (!this.closed) {
            this.source.close();
            this.closed = true;
        }
    }

    @Override
    public final int read() {
        // Masking with 255 keeps a data byte in 0 to 255, so only end of stream returns -1.
        byte[] bytes = this.singleByteBuffer;
        if (read(bytes, 0, bytes.length) == -1) {
            return -1;
        }
        return bytes[0] & 255;
    }

    @Override
    public final int read(byte[] bytes) {
        return read(bytes, 0, bytes.length);
    }

    @Override
    public final int read(byte[] bytes, int offset, int length) {
        Assertions.checkState(!this.closed);
        if (!this.opened) {
            this.source.open(this.spec);
            this.opened = true;
        }
        int read = this.source.read(bytes, offset, length);
        if (read == -1) {
            return -1;
        }
        return read;
    }
}
