/*
 * Acts as a TrackSink that consumes sample data without keeping it. Reads go into one scratch
 * buffer that each call overwrites, metadata and sample-queue notifications are ignored, and
 * parsed byte runs are skipped. readSample and skipSample behave the same way: each reads at most
 * 4096 bytes and returns how many it got, so a caller has to loop until the whole length is
 * consumed.
 */
package app.core;

import androidx.media3.common.DataReader;
import androidx.media3.common.Format;
import androidx.media3.extractor.TrackOutput;

import java.io.EOFException;

public final class ByteStreamReader implements TrackSink {
    public final byte[] buffer = new byte[4096];

    @Override
    public final int skipSample(DataReader reader, int length, boolean allowEndOfInput) {
        try {
            // Caps each read at the buffer size, so a request for 10000 bytes needs at least three
            // calls (4096, 4096, 1808), and more if the reader returns fewer.
            int bytesRead = reader.read(buffer, 0, Math.min(buffer.length, length));
            // -1 from the reader marks end of input. It is passed on only when the caller allows
            // end of input; otherwise it becomes an EOFException.
            if (bytesRead == -1) {
                if (allowEndOfInput) {
                    return -1;
                }
                throw new EOFException();
            }
            return bytesRead;
        } catch (Throwable thrown) {
            // The EOFException thrown just above is also caught here and leaves unchanged, as a
            // checked exception the method does not declare.
            throw rethrow(thrown);
        }
    }

    @Override
    public final void queueBuffer(long timeUs, int flags, int size, int offset, TrackOutput.CryptoData cryptoInfo) {
    }

    @Override
    public final void onVideoSize(ParsableBytes data, int length, int offset) {
        data.skipBytes(length);
    }

    @Override
    public final void onSourceInfo(Format format) {
    }

    @Override
    public final void onTrackChanged(int pid, ParsableBytes data) {
        // The length-only form of the sample data call: the whole length, as the main part.
        onVideoSize(data, pid, 0);
    }

    @Override
    public final int readSample(DataReader reader, int length, boolean allowEndOfInput) {
        return skipSample(reader, length, allowEndOfInput);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
