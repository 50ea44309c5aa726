/*
 * Reads an unsigned integer of 1 to 8 bytes whose length is given by the highest set bit of its
 * first byte. readVarint fills the 8-byte buffer from a media3 ExtractorInput and passes it to
 * decodeVarint. state records that the first byte and its length are already known, so a resumed
 * call reads only the remaining bytes.
 */
package app.core;

public final class VarintReader {
    public final byte[] buffer;
    public int state;
    public int varintLength;
    public static final long[] lengthMasks = {128, 64, 32, 16, 8, 4, 2, 1};

    public VarintReader() {
        this.buffer = new byte[8];
    }

    public VarintReader(byte[] buffer, int state, int varintLength) {
        this.buffer = buffer;
        this.state = state;
        this.varintLength = varintLength;
    }

    /**
     * Big-endian decode; removeMask clears the length bit from the first byte. For bytes 0x40
     * 0x05, length 2 masks with 64 and gives 5, while without removeMask the result is 0x4005 =
     * 16389.
     */
    public static long decodeVarint(int length, boolean removeMask, byte[] bytes) {
        long value = bytes[0] & 255;
        if (removeMask) {
            value &= ~lengthMasks[length - 1];
        }
        for (int index = 1; index < length; index++) {
            value = (value << 8) | (bytes[index] & 255);
        }
        return value;
    }

    public final long readVarint(androidx.media3.extractor.ExtractorInput input, boolean allowEnd, boolean removeMask, int maxLength) throws java.io.IOException {
        int length;
        int currentState = this.state;
        byte[] bytes = this.buffer;
        // Returns -1 if allowEnd is set and the input has already ended. A zero first byte has no
        // length bit and throws.
        if (currentState == 0) {
            if (!input.readFully(bytes, 0, 1, allowEnd)) {
                return -1L;
            }
            int firstByte = bytes[0] & 255;
            int index = 0;
            while (true) {
                if (index < 8) {
                    if ((lengthMasks[index] & firstByte) != 0) {
                        length = index + 1;
                        break;
                    }
                    index++;
                } else {
                    length = -1;
                    break;
                }
            }
            this.varintLength = length;
            if (length == -1) {
                throw new IllegalStateException("No valid varint length mask found");
            }
            this.state = 1;
        }
        int readLength = this.varintLength;
        // Too long for the caller: returns -2 with state reset, and the first byte stays consumed.
        if (readLength > maxLength) {
            this.state = 0;
            return -2L;
        }
        if (readLength != 1) {
            input.readFully(bytes, 1, readLength - 1);
        }
        this.state = 0;
        return decodeVarint(this.varintLength, removeMask, bytes);
    }
}
