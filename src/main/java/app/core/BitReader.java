package app.core;

/** Reads bits from a byte array in one of several modes selected by {@link #type}. */
public final class BitReader {

    /** Reading mode, fixed by the constructor. */
    public final int type;
    /** Backing data array. */
    public byte[] buffer;
    /** Byte offset in mode 1; byte limit in the other modes. */
    public int bytePosition;
    /** Bit offset within the current byte in mode 1; byte offset in the other modes. */
    public int bitOffset;
    /** Byte limit in mode 1; bit offset within the current byte in the other modes. */
    public int byteEnd;

    /**
     * Creates a new instance for parsing the provided {@code data}.
     *
     * @param data The array to parse.
     */
    public BitReader(byte[] data) {
        // Mode 3 covers the whole array. The default branches read bits starting from the least
        // significant bit of each byte.
        this.type = 3;
        this.buffer = data;
        this.bytePosition = data.length;
    }

    public BitReader() {
        this.type = 1;
        this.buffer = androidx.media3.common.util.Util.EMPTY_BYTE_ARRAY;
    }

    /** Creates a reader over {@code data} from {@code offset} up to {@code limit}, skipping emulation prevention bytes. */
    public BitReader(byte[] data, int offset, int limit) {
        this.type = 2;
        this.buffer = data;
        this.bitOffset = offset;
        this.bytePosition = limit;
        this.byteEnd = 0;
        // Fails unless offset lies within [0, limit].
        checkInvariants();
    }

    public BitReader(int limit, byte[] data) {
        this.type = 1;
        this.buffer = data;
        this.byteEnd = limit;
    }

    public BitReader(int bytePosition, int bitOffset) {
        this.type = 0;
        this.bytePosition = bytePosition;
        this.bitOffset = bitOffset;
        // bitOffset must be at least 1, or the array size is negative.
        this.buffer = new byte[bitOffset * 2 - 1];
        this.byteEnd = 0;
    }

    /** Updates the instance with new {@code data}. */
    public void reset(int limit, byte[] bytes) {
        this.buffer = bytes;
        this.bytePosition = 0;
        this.bitOffset = 0;
        this.byteEnd = limit;
    }

    /** Re-initializes the reader with a new {@link ParsableBytes}. */
    public void resetFromChunk(ParsableBytes data) {
        reset(data.limit, data.data);
        // The chunk position is in bytes, so it is converted to bits.
        setBitPosition(data.position * 8);
    }

    /**
     * Sets the current bit position.
     *
     * @param position The position to set in bits.
     */
    public void setBitPosition(int position) {
        // For example, bit 19 becomes byte 2, bit 3.
        bytePosition = position / 8;
        bitOffset = position - (bytePosition * 8);
        checkInvariants();
    }

    /** Returns the number of remaining bits. */
    public int bitsLeft() {
        // Uses the mode-1 field meanings. For example, limit 10, byte 2, bit 3 leaves 64 - 3 = 61
        // bits.
        return ((byteEnd - bytePosition) * 8) - bitOffset;
    }

    /** Returns the current byte offset. */
    public int getBytePosition() {
        // A byte position is only defined when aligned, so this fails otherwise.
        Assertions.checkArgument(bitOffset == 0);
        return bytePosition;
    }

    /** Returns the current bit offset. */
    public int getBitPosition() {
        return bytePosition * 8 + bitOffset;
    }

    /** Skips bits and moves current reading position forward. */
    public void skipBits(int n) {
        int numBytes = n / 8;
        switch (type) {
            case 1 -> {
                bytePosition += numBytes;
                // Carries into the next byte. For example, 13 bits from bit 6 gives 1 byte plus
                // bit 11, which becomes 2 bytes plus bit 3.
                bitOffset += n - (numBytes * 8);
                if (bitOffset > 7) {
                    bytePosition++;
                    bitOffset -= 8;
                }
            }
            case 2 -> {
                int oldByteOffset = bitOffset;
                bitOffset += numBytes;
                byteEnd += n - (numBytes * 8);
                if (byteEnd > 7) {
                    bitOffset++;
                    byteEnd -= 8;
                }
                // Every emulation-prevention byte crossed adds one byte to the skip. One at i
                // cannot be followed by another at i+1 or i+2, because each needs two zero bytes
                // before it.
                for (int i = oldByteOffset + 1; i <= bitOffset; i++) {
                    if (isEmulationPrevention(i)) {
                        bitOffset++;
                        i += 2;
                    }
                }
            }
            default -> {
                bitOffset += numBytes;
                byteEnd += n - (numBytes * 8);
                if (byteEnd > 7) {
                    bitOffset++;
                    byteEnd -= 8;
                }
            }
        }

        checkInvariants();
    }

    /**
     * Skips {@code length} bytes.
     */
    public void skipBytes(int length) {
        // Uses mode-1 fields and requires byte alignment.
        Assertions.checkArgument(bitOffset == 0);
        bytePosition += length;
        checkInvariants();
    }

    /**
     * Sets the {@code length} bytes to the bytes starting at the current byte position.
     */
    public void readBytes(int length, byte[] destination) {
        Assertions.checkArgument(bitOffset == 0);
        System.arraycopy(buffer, bytePosition, destination, 0, length);
        bytePosition += length;
        checkInvariants();
    }

    /**
     * Skips to the next byte boundary. Does nothing if this is already aligned. Does not do
     * emulation prevention.
     */
    public void byteAlign() {
        if (bitOffset == 0) {
            return;
        }
        bitOffset = 0;
        bytePosition++;
        checkInvariants();
    }

    /**
     * Reads the next bit.
     *
     * @return {@code true} if the next bit is {@code 1}, {@code false} if it is {@code 0}.
     */
    public boolean readBit() {
        switch (type) {
            case 1 -> {
                // Modes 1 and 2 read the most significant bit first, with their fields swapped.
                boolean returnValue = (buffer[bytePosition] & (0x80 >> bitOffset)) != 0;
                advance();
                return returnValue;
            }
            case 2 -> {
                boolean returnValue = (buffer[bitOffset] & (0x80 >> byteEnd)) != 0;
                advance();
                return returnValue;
            }
            default -> {
                // The default mode reads the bit at byteEnd counting up from the least significant
                // bit.
                boolean returnValue = ((buffer[bitOffset] & 0xFF) >> byteEnd & 1) == 1;
                skipBits(1);
                return returnValue;
            }
        }
    }

    /**
     * Reads up to 32 bits.
     *
     * @param numBits The number of bits to read.
     * @return An integer whose bottom {@code numBits} bits hold the read data.
     */
    public int readBits(int numBits) {
        switch (type) {
            case 1 -> {
                // This early return is required. For 0 the mask below would be -1 >>> 32, which
                // Java treats as a shift by 0 and so keeps all bits.
                if (numBits == 0) {
                    return 0;
                }

                // Example: 12 bits from bit 6 gives 18. The loop takes two whole bytes, shifted by
                // 10 and then 2, and the final byte supplies its top 2 bits. The mask keeps 12
                // bits.
                bitOffset += numBits;

                int returnValue = 0;
                while (bitOffset > 8) {
                    bitOffset -= 8;
                    returnValue |= (buffer[bytePosition++] & 0xFF) << bitOffset;
                }

                returnValue |= (buffer[bytePosition] & 0xFF) >> (8 - bitOffset);
                returnValue &= -1 >>> (32 - numBits);
                // Landing exactly on a byte end moves to the next byte, keeping the bit offset in
                // 0..7.
                if (bitOffset == 8) {
                    bitOffset = 0;
                    bytePosition++;
                }

                checkInvariants();
                return returnValue;
            }
            case 2 -> {
                byteEnd += numBits;
                int returnValue = 0;
                while (byteEnd > 8) {
                    byteEnd -= 8;
                    returnValue |= (buffer[bitOffset] & 0xFF) << byteEnd;
                    // Stepping to the next byte skips an emulation-prevention byte.
                    bitOffset += isEmulationPrevention(bitOffset + 1) ? 2 : 1;
                }
                returnValue |= (buffer[bitOffset] & 0xFF) >> (8 - byteEnd);
                returnValue &= -1 >>> (32 - numBits);
                if (byteEnd == 8) {
                    byteEnd = 0;
                    bitOffset += isEmulationPrevention(bitOffset + 1) ? 2 : 1;
                }
                checkInvariants();
                return returnValue;
            }
            default -> {
                int pcmOffset = bitOffset;
                int returnValue = 0;

                // First takes the unread high bits of the current byte. Later bytes are placed
                // above them. For example, byteEnd 5 and 6 bits: bits 5-7 first, then the next
                // byte shifted left by 3, masked to 6 bits.
                int retainedBitsRead = Math.min(numBits, 8 - byteEnd);
                int currentByte = buffer[pcmOffset++];
                int dst = (currentByte & 0xFF) >> byteEnd;
                int cap = 0xFF >> (8 - retainedBitsRead);
                returnValue |= (dst & cap);
                while (retainedBitsRead < numBits) {
                    dst = (buffer[pcmOffset++] & 0xFF);
                    returnValue |= ((dst) << retainedBitsRead);
                    retainedBitsRead += 8;
                }
                // Reading uses a local offset, and the position moves only here.
                skipBits(numBits);

                return returnValue & (-1 >>> (32 - numBits));
            }
        }
    }

    /**
     * Reads up to 64 bits.
     *
     * @param numBits The number of bits to read.
     * @return A long whose bottom {@code numBits} bits hold the read data.
     */
    public long readLongBits(int numBits) {
        int returnValue = 0;
        // The part read first becomes the top bits. For example, 40 bits reads 8 and then 32.
        // Masking with 0xFFFFFFFFL stops sign extension.
        if (numBits <= 32) {
            returnValue = readBits(numBits);
            return returnValue & 0x00000000FFFFFFFFL;
        }

        int topBits = readBits(numBits - 32);
        returnValue = readBits(32);
        return (topBits & 0x00000000FFFFFFFFL) << 32 | (returnValue & 0x00000000FFFFFFFFL);
    }

    /**
     * Reads the next {@code numBits} bits into {@code buffer}, most significant bit first. The bits
     * of a final partial byte are placed in its most significant bits.
     *
     * @param numBits The number of bits to read. Must be <= {@code buffer.length * 8}.
     * @param buffer The buffer where the read bits are to be stored.
     */
    public void readBitsToBytes(int numBits, byte[] buffer) {
        int returnBytes = numBits >> 3;

        for (int i = 0; i < returnBytes; i++) {
            // Uses mode-1 fields. Each output byte joins the tail of one source byte with the head
            // of the next.
            int previousByteVal = (this.buffer[bytePosition++]) << bitOffset;
            buffer[i] = (byte) ((0xFF & this.buffer[bytePosition]) >> (8 - bitOffset) | previousByteVal);
        }

        int bitsLeft = numBits & 7;
        if (bitsLeft == 0) {
            return;
        }

        // Clears only the top bitsLeft bits of the last destination byte. Its lower bits are kept.
        buffer[returnBytes] &= 0xFF >> bitsLeft;

        if (bitOffset + bitsLeft > 8) {
            buffer[returnBytes] |= (byte) ((this.buffer[bytePosition++] & 0xFF) << bitOffset);
            bitOffset -= 8;
        }

        bitOffset += bitsLeft;

        buffer[returnBytes] |=
                (byte) (((0xFF & this.buffer[bytePosition]) >> (8 - bitOffset)) << (8 - bitsLeft));

        // We're at the end of the byte.
        if (bitOffset == 8) {
            bitOffset = 0;
            bytePosition++;
        }

        checkInvariants();
    }

    /** Returns whether the byte at {@code index} is an emulation-prevention byte. */
    public boolean isEmulationPrevention(int index) {
        // A 0x03 byte preceded by two 0x00 bytes, below the mode-2 limit.
        return index >= 2
                && index < bytePosition
                && buffer[(index)] == 3
                && buffer[(index - 2)] == 0
                && buffer[(index - 1)] == 0;
    }

    /**
     * Returns whether data remains before the stop bit at the current position. The position is
     * restored afterwards.
     */
    public boolean hasMoreRbspData() {
        // Saves the mode-2 offsets, which are restored after the zero scan. Data remains if a code
        // with countZero leading zeros, which is 2*countZero+1 bits long, still fits.
        int tempBytePosition = bitOffset;
        int tempByteOffset = byteEnd;
        int countZero = 0;
        while (bitOffset < bytePosition && !readBit()) {
            countZero++;
        }
        boolean reachedEnd = bitOffset == bytePosition;
        bitOffset = tempBytePosition;
        byteEnd = tempByteOffset;
        return !reachedEnd && canRead((countZero * 2) + 1);
    }

    public void advance() {
        switch (type) {
            case 1 -> {
                bitOffset++;
                if (bitOffset == 8) {
                    bitOffset = 0;
                    bytePosition++;
                }
                checkInvariants();
            }
            default -> {
                byteEnd++;

                if (byteEnd == 8) {
                    byteEnd = 0;
                    // Mode-2 byte steps skip emulation-prevention bytes, as readBits does.
                    bitOffset += isEmulationPrevention(bitOffset + 1) ? 2 : 1;
                }
                checkInvariants();
            }
        }
    }

    public boolean canRead(int returnBits) {
        // The end position grows by one byte for each emulation-prevention byte in range. Reaching
        // the limit exactly is allowed only on a byte boundary.
        int end = bitOffset + (returnBits / 8);
        int byteLimit = byteEnd + returnBits - (returnBits / 8) * 8;
        if (byteLimit > 7) {
            end++;
            byteLimit -= 8;
        }
        for (int i = bitOffset + 1; i <= end && end < bytePosition; i++) {
            if (isEmulationPrevention(i)) {
                end++;
                i += 2;
            }
        }
        return end < bytePosition || (end == bytePosition && byteLimit == 0);
    }

    /**
     * The position must lie in [0, limit]. It may equal the limit only when the bit offset is 0.
     */
    public void checkInvariants() {
        switch (type) {
            case 1 ->
                    Assertions.checkArgument(
                            bytePosition >= 0
                                    && (bytePosition < byteEnd
                                    || (bytePosition == byteEnd && bitOffset == 0)));
            default ->
                    Assertions.checkArgument(
                            bitOffset >= 0
                                    && (bitOffset < bytePosition || (bitOffset == bytePosition && byteEnd == 0)));
        }
    }

    public int readUnsignedExpGolomb() {
        int leadingZeros = 0;
        while (!readBit()) {
            leadingZeros++;
        }
        // Example: the bits 00101 give 2 zeros, then the 1 is consumed and the 2 bits 01 are read,
        // so (1<<2)-1+1 = 4.
        int returnValue = (1 << leadingZeros) - 1 + (leadingZeros > 0 ? readBits(leadingZeros) : 0);
        return returnValue;
    }

    public int readSignedExpGolomb() {
        int codeNum = readUnsignedExpGolomb();
        // Maps codeNum 0,1,2,3,4 to 0,1,-1,2,-2.
        int multiplier = codeNum % 2 == 0 ? -1 : 1;
        return multiplier * ((1 + codeNum) / 2);
    }
}
