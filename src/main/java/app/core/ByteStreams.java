/*
 * Reads an input stream fully into one byte array: readAll fills a queue of growing chunks, and
 * joinBuffers stitches them into a single array of the counted length.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Arrays;

public abstract class ByteStreams {
    static {
        // The shared output stream that discards everything (Guava's).
        com.google.common.io.ByteStreams.nullOutputStream();
    }

    /**
     * Returns the first buffer itself when it already has totalLength bytes; otherwise copies it
     * into an array of totalLength and fills the rest from the following buffers in order.
     * Example: buffers of 128 and 512 with totalLength 300 take 128 bytes, then 172 bytes.
     */
    public static byte[] joinBuffers(ArrayDeque buffers, int totalLength) {
        if (buffers.isEmpty()) {
            return new byte[0];
        }
        byte[] first = (byte[]) buffers.remove();
        if (first.length == totalLength) {
            return first;
        }
        int remaining = totalLength - first.length;
        byte[] result = Arrays.copyOf(first, totalLength);
        while (remaining > 0) {
            byte[] next = (byte[]) buffers.remove();
            int min = Math.min(remaining, next.length);
            System.arraycopy(next, 0, result, totalLength - remaining, min);
            remaining -= min;
        }
        return result;
    }

    // Reads the stream to its end, using buffers that grow until the maximum array size.
    public static byte[] readAll(InputStream inputStream) throws IOException {
        ArrayDeque buffers = new ArrayDeque(20);
        // highestOneBit(0) is 0, so the first chunk is 128 bytes; chunks then grow fourfold below
        // 4096 and double after that (128, 512, 2048, 8192, 16384 and so on).
        int min = Math.min(8192, Math.max(128, Integer.highestOneBit(0) * 2));
        int i = 0;
        while (i < 2147483639) {
            int min2 = Math.min(min, 2147483639 - i);
            byte[] buffer = new byte[min2];
            buffers.add(buffer);
            int i2 = 0;
            while (i2 < min2) {
                int read = inputStream.read(buffer, i2, min2 - i2);
                if (read == -1) {
                    return joinBuffers(buffers, i);
                }
                i2 += read;
                i += read;
            }
            min = com.google.common.primitives.Ints.saturatedCast((long) min * (min < 4096 ? 4 : 2));
        }
        if (inputStream.read() != -1) {
            throw new OutOfMemoryError("input is too large to fit in a byte array");
        }
        return joinBuffers(buffers, 2147483639);
    }
}
