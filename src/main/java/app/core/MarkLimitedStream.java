/*
 * Wraps an input stream and counts how many bytes may still be read since the last mark; reads and
 * skips are cut down to that budget, and reset drops the budget until the next mark.
 */
package app.core;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes reads through but, once marked, never reads more than the mark limit past the mark, so
 * a reset to the mark always works: at the limit it reports the end of the stream.
 */
public final class MarkLimitedStream extends FilterInputStream {
    public static final int UNSET = Integer.MIN_VALUE;
    public static final int END_OF_STREAM = -1;

    /**
     * UNSET while no mark is active; otherwise the bytes left before the mark limit, counting down
     * to 0.
     */
    public int availableBytes = UNSET;

    public MarkLimitedStream(InputStream in) {
        super(in);
    }

    @Override
    public final synchronized void mark(int readLimit) {
        super.mark(readLimit);
        this.availableBytes = readLimit;
    }

    @Override
    public final int read() throws IOException {
        if (getBytesToRead(1) == END_OF_STREAM) {
            return END_OF_STREAM;
        }
        int result = super.read();
        updateAvailableBytesAfterRead(1);
        return result;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        int toRead = (int) getBytesToRead(length);
        if (toRead == END_OF_STREAM) {
            return END_OF_STREAM;
        }
        int read = super.read(buffer, offset, toRead);
        // A read that returns -1 leaves the budget alone, since updateAvailableBytesAfterRead
        // ignores END_OF_STREAM.
        updateAvailableBytesAfterRead(read);
        return read;
    }

    @Override
    public final synchronized void reset() throws IOException {
        super.reset();
        this.availableBytes = UNSET;
    }

    @Override
    public final long skip(long byteCount) throws IOException {
        long toSkip = getBytesToRead(byteCount);
        if (toSkip == END_OF_STREAM) {
            // At the limit a skip reports 0 bytes skipped rather than -1.
            return 0;
        }
        long skipped = super.skip(toSkip);
        updateAvailableBytesAfterRead(skipped);
        return skipped;
    }

    @Override
    public final int available() throws IOException {
        // With a mark active the answer never exceeds the remaining budget.
        return this.availableBytes == UNSET ? super.available() : Math.min(this.availableBytes, super.available());
    }

    public final long getBytesToRead(long targetByteCount) {
        if (this.availableBytes == 0) {
            return END_OF_STREAM;
        }
        // For example mark(10) then reading 4 bytes leaves 6; read(buffer, 0, 8) then asks the
        // wrapped stream for only 6, and the next read returns -1 because the budget is 0.
        if (this.availableBytes != UNSET && targetByteCount > this.availableBytes) {
            return this.availableBytes;
        }
        return targetByteCount;
    }

    public final void updateAvailableBytesAfterRead(long bytesRead) {
        if (this.availableBytes != UNSET && bytesRead != END_OF_STREAM) {
            this.availableBytes = (int) (this.availableBytes - bytesRead);
        }
    }
}
