/*
 * Both overloads read the first three bytes as one big-endian value and compare it with
 * GIF_HEADER; fewer than three bytes, or any other value, gives UNKNOWN.
 */
package app.core;

import com.bumptech.glide.load.ImageHeaderParser$ImageType;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * The image loader's default header parser: it tells a GIF ("GIF" signature) from anything else
 * by the first bytes.
 */
public class HeaderParser {
    public static final int GIF_HEADER = 0x474946;

    public ImageHeaderParser$ImageType getType(ByteBuffer buffer) {
        // Absolute reads from the current position, so the buffer's position is not moved.
        int start = buffer.position();
        if (buffer.limit() - start < 3) {
            return ImageHeaderParser$ImageType.UNKNOWN;
        }
        // Bytes 0x47, 0x49, 0x46 give 0x47<<16 | 0x49<<8 | 0x46 = 0x474946.
        int signature = (buffer.get(start) & 0xff) << 16 | (buffer.get(start + 1) & 0xff) << 8 | (buffer.get(start + 2) & 0xff);
        return signature == GIF_HEADER ? ImageHeaderParser$ImageType.GIF : ImageHeaderParser$ImageType.UNKNOWN;
    }

    /**
     * Consumes up to three bytes of the stream; rewinding it is left to the caller.
     */
    public ImageHeaderParser$ImageType getType(InputStream stream) throws IOException {
        int signature = 0;
        for (int i = 0; i < 3; i++) {
            int b = stream.read();
            if (b == -1) {
                return ImageHeaderParser$ImageType.UNKNOWN;
            }
            signature = signature << 8 | b;
        }
        return signature == GIF_HEADER ? ImageHeaderParser$ImageType.GIF : ImageHeaderParser$ImageType.UNKNOWN;
    }
}
