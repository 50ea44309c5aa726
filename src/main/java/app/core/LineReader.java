package app.core;

import java.io.Closeable;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Reads lines from a FileInputStream through an 8192-byte buffer. Bytes buf[pos..limit) are not
 * yet consumed.
 */
public final class LineReader implements Closeable {
    /** Buffer used to buffer the underlying stream. */
    public byte[] buf;

    /** Buffered data is stored in {@code buf[pos .. limit]}. */
    public int pos;
    public int limit;

    public final FileInputStream stream;

    public final Charset charset;

    /**
     * Constructs a new {@code LineReader} with the specified charset.
     *
     * @param in
     *            the {@code InputStream} to read data from.
     * @param charset
     *            the charset used to decode data.
     * @throws NullPointerException
     *             if {@code charset} is {@code null}.
     * @throws IllegalArgumentException
     *             if the specified charset is not supported.
     */
    public LineReader(FileInputStream in, Charset charset) {
        if (charset == null) {
            // Throwing null raises a NullPointerException.
            throw null;
        }

        // Only US-ASCII is accepted.
        if (!charset.equals(java.nio.charset.StandardCharsets.US_ASCII)) {
            throw new IllegalArgumentException("Unsupported encoding");
        }

        this.stream = in;
        this.charset = charset;
        this.buf = new byte[8192];
    }

    /**
     * Closes this reader. This implementation closes the buffered source reader
     * and releases the buffer. Nothing happens if this reader is already
     * closed.
     *
     * @throws IOException
     *             if an error occurs while closing the reader.
     */
    public void close() throws IOException {
        // A null buf marks the reader closed, so a second close does nothing.
        synchronized (stream) {
            if (buf != null) {
                buf = null;
                stream.close();
            }
        }
    }


    public String readLine() throws IOException {
        synchronized (stream) {
            if (buf == null) {
                throw new IOException("LineReader is closed");
            }

            // Read more data if buffer is empty
            if (pos >= limit) {
                // End of stream with nothing buffered throws EOFException instead of returning
                // null.
                int read = stream.read(buf, 0, buf.length);
                if (read == -1) {
                    throw new EOFException();
                }
                pos = 0;
                limit = read;
            }

            // Scan for, and read a line.
            for (int i = pos; i != limit; ++i) {
                if (buf[i] == '\n') {
                    // A "\r" before the "\n" is left out of the line. The i != pos check keeps it
                    // from reading a byte of the previous line.
                    int lineEnd = (i != pos && buf[i - 1] == '\r') ? i - 1 : i;
                    String res = new String(buf, pos, lineEnd - pos, charset.name());
                    pos = i + 1;
                    return res;
                }
            }

            // No newline in the buffer: the tail is copied out before the buffer is refilled, with
            // 80 bytes of extra room.
            TextTrimmingStream out = new TextTrimmingStream(this, (limit - pos) + 80);
            while (true) {
                out.write(buf, pos, limit - pos);
                // Mark unterminated line in case the next read hits end of stream
                limit = -1;
                InputStream in = stream;
                int read = in.read(buf, 0, buf.length);
                if (read == -1) {
                    break;
                }
                pos = 0;
                limit = read;
                for (int i = pos; i != limit; ++i) {
                    if (buf[i] == '\n') {
                        // Only bytes before the "\n" are added; the "\n" itself is skipped via
                        // pos.
                        if (i != pos) {
                            out.write(buf, pos, i - pos);
                        }
                        pos = i + 1;
                        return out.toString();
                    }
                }
            }
            // A final line with no newline is dropped, and EOFException is thrown.
            throw new EOFException();
        }
    }
}
