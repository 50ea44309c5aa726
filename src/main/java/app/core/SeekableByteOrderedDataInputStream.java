/*
 * Adds absolute seeking to EndianDataInputStream. It marks the input at its start and uses
 * bytesRead as the current position. A forward seek skips the difference, and a backward seek
 * resets to the mark and skips from zero. A wrapped stream must support mark/reset, and the
 * byte-array form marks its own input.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;

public final class SeekableByteOrderedDataInputStream extends EndianDataInputStream {

    public SeekableByteOrderedDataInputStream(InputStream stream) {
        super(stream);
        if(!stream.markSupported()) {
            throw new IllegalArgumentException("Cannot create SeekableByteOrderedDataInputStream with stream that does not support mark/reset");
        } else {
            // A mark limit of Integer.MAX_VALUE keeps the start reachable however far reading
            // goes.
            this.input.mark(2147483647);
        }
    }

    public SeekableByteOrderedDataInputStream(byte[] bytes) {
        super(bytes);
        this.input.mark(2147483647);
    }

    public final void seekTo(long seekTo) throws IOException {
        int bytesRead = this.bytesRead;
        if (bytesRead > seekTo) {
            // Seeking backwards: rewind to the mark and skip from the start.
            this.bytesRead = 0;
            this.input.reset();
        } else {
            // Example: after 10 bytes, seekTo(25) skips 15, while seekTo(4) resets and skips 4.
            seekTo -= (long) bytesRead;
        }
        this.skipFully((int) seekTo);
    }


}
