package app.core;

import java.util.Arrays;

/** Growable byte buffer that appends only while {@link #collecting} is set. */
public final class NalUnitWriter {
    public boolean collecting;
    public byte[] buffer = new byte[128];
    public int size;
    public int frameCount;

    /** Appends {@code unit[offset..end)}, doubling the needed capacity when the buffer is too small. */
    public final void write(byte[] unit, int offset, int end) {
        // Writes made while not collecting are dropped.
        if (!collecting) {
            return;
        }
        // end is exclusive, so count = end - offset.
        int count = end - offset;
        if (buffer.length < (size + count)) {
            // Example: size 100 and count 60 need 160 bytes, so the buffer grows to 320.
            buffer = Arrays.copyOf(buffer, (size + count) * 2);
        }
        System.arraycopy(unit, offset, buffer, size, count);
        size += count;
    }

    public static final byte[] START_CODE = {0, 0, 1};
}
