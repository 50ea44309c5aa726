package app.core;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A byte array with a read position and a limit. Values are read big-endian unless the method name
 * says LE. Reads past the limit are not checked against the limit, only against the array.
 */
public final class ParsableBytes {
    /** The bytes. Valid data runs from index 0 to {@link #limit}. */
    public byte[] data;
    /** The index of the next byte to read. */
    public int position;
    /** The number of valid bytes in {@link #data}. */
    public int limit;

    /** An empty buffer. */
    public ParsableBytes() {
        this.data = new byte[0];
    }

    /** A zero-filled buffer of {@code limit} bytes, all of them valid. */
    public ParsableBytes(int limit) {
        this.data = new byte[limit];
        this.limit = limit;
    }

    /** Wraps {@code data}; every byte of it is valid. */
    public ParsableBytes(byte[] data) {
        this.data = data;
        this.limit = data.length;
    }

    /** Wraps {@code data} with its first {@code limit} bytes valid. */
    public ParsableBytes(int limit, byte[] data) {
        this.data = data;
        this.limit = limit;
    }

    /** Sets the position to 0 and the limit to {@code limit}, growing the array when it is too small. */
    public void reset(int limit) {
        reset(limit, data.length < limit ? new byte[limit] : data);
    }

    /** Wraps {@code data} with its first {@code limit} bytes valid and the position at 0. */
    public void reset(int limit, byte[] data) {
        this.data = data;
        this.limit = limit;
        this.position = 0;
    }

    /** Same as {@link #reset(int, byte[])}. */
    public void resetData(int limit, byte[] data) {
        reset(limit, data);
    }

    /** Same as {@link #reset(int, byte[])}. */
    public void setData(int limit, byte[] data) {
        reset(limit, data);
    }

    /** Same as {@link #reset(int, byte[])}; used once the unread bytes were moved to the front. */
    public void compact(int limit, byte[] data) {
        reset(limit, data);
    }

    /** Same as {@link #reset(int, byte[])}; used to load a whole prepared block. */
    public void append(int limit, byte[] data) {
        reset(limit, data);
    }

    /** Grows the array to at least {@code capacity} bytes, keeping its content. */
    public void ensureCapacity(int capacity) {
        if (capacity > data.length) {
            data = Arrays.copyOf(data, capacity);
        }
    }

    /** Returns the number of bytes between the position and the limit. */
    public int bytesLeft() {
        return limit - position;
    }

    /** Sets the number of valid bytes. */
    public void setLimit(int limit) {
        if (limit < 0 || limit > data.length) {
            throw new IllegalArgumentException("limit " + limit + " outside 0.." + data.length);
        }
        this.limit = limit;
    }

    /** Moves the read position. */
    public void setPosition(int position) {
        if (position < 0 || position > limit) {
            throw new IllegalArgumentException("position " + position + " outside 0.." + limit);
        }
        this.position = position;
    }

    /** Moves the read position forward by {@code count} bytes. */
    public void skipBytes(int count) {
        setPosition(position + count);
    }

    /** Same as {@link #skipBytes(int)}. */
    public void skip(int count) {
        skipBytes(count);
    }

    /** Skips one little-endian 32-bit field. */
    public void skipIntLE() {
        skipBytes(4);
    }

    /** Copies {@code length} bytes into {@code buffer} at {@code offset}. */
    public void readBytes(byte[] buffer, int offset, int length) {
        System.arraycopy(data, position, buffer, offset, length);
        position += length;
    }

    public int readUnsignedByte() {
        return data[position++] & 0xFF;
    }

    public int readUnsignedShort() {
        return (data[position++] & 0xFF) << 8 | (data[position++] & 0xFF);
    }

    /** Reads a signed 24-bit value. */
    public int readInt24() {
        return ((data[position++] & 0xFF) << 24) >> 8 | (data[position++] & 0xFF) << 8 | (data[position++] & 0xFF);
    }

    public int readUnsignedInt24() {
        return (data[position++] & 0xFF) << 16 | (data[position++] & 0xFF) << 8 | (data[position++] & 0xFF);
    }

    public int readInt() {
        return (data[position++] & 0xFF) << 24 | (data[position++] & 0xFF) << 16
                | (data[position++] & 0xFF) << 8 | (data[position++] & 0xFF);
    }

    public long readUnsignedInt() {
        return readInt() & 0xFFFFFFFFL;
    }

    /** Reads an unsigned 32-bit value that must fit in an int. */
    public int readUnsignedIntToInt() {
        int value = readInt();
        if (value < 0) {
            throw new IllegalStateException("Top bit not zero: " + value);
        }
        return value;
    }

    public long readLong() {
        return (readInt() & 0xFFFFFFFFL) << 32 | (readInt() & 0xFFFFFFFFL);
    }

    public int readLittleEndianInt() {
        return (data[position++] & 0xFF) | (data[position++] & 0xFF) << 8
                | (data[position++] & 0xFF) << 16 | (data[position++] & 0xFF) << 24;
    }

    public long readUnsignedIntLE() {
        return readLittleEndianInt() & 0xFFFFFFFFL;
    }

    public long readLongLE() {
        return (readLittleEndianInt() & 0xFFFFFFFFL) | (readLittleEndianInt() & 0xFFFFFFFFL) << 32;
    }

    /** Reads a 28-bit value stored in four bytes of seven bits each, as in ID3 tag sizes. */
    public int readSynchSafeInt() {
        return readUnsignedByte() << 21 | readUnsignedByte() << 14 | readUnsignedByte() << 7 | readUnsignedByte();
    }

    /** Same as {@link #readSynchSafeInt()}. */
    public int readSize() {
        return readSynchSafeInt();
    }

    /**
     * Reads a number coded like a UTF-8 character (one to seven bytes; the count of leading 1-bits
     * in the first byte gives the length). Throws NumberFormatException on an invalid coding.
     */
    public long readEncodedLong() {
        int length = 0;
        long value = data[position];
        for (int j = 7; j >= 0; j--) {
            if ((value & (1 << j)) == 0) {
                if (j < 6) {
                    value &= (1 << j) - 1;
                    length = 7 - j;
                } else if (j == 7) {
                    length = 1;
                }
                break;
            }
        }
        if (length == 0) {
            throw new NumberFormatException("Invalid UTF-8 sequence first byte: " + value);
        }
        for (int i = 1; i < length; i++) {
            int x = data[position + i];
            if ((x & 0xC0) != 0x80) {
                throw new NumberFormatException("Invalid UTF-8 sequence continuation byte: " + value);
            }
            value = (value << 6) | (x & 0x3F);
        }
        position += length;
        return value;
    }

    /** Same as {@link #readEncodedLong()}. */
    public long readUtf8Long() {
        return readEncodedLong();
    }

    /** Reads {@code length} bytes as a string in {@code charset}. */
    public String readString(int length, Charset charset) {
        String result = new String(data, position, length, charset);
        position += length;
        return result;
    }

    /**
     * Reads a UTF-8 string that ends at a zero byte or at the limit; the zero byte is consumed.
     * Returns null when no bytes are left.
     */
    public String readString() {
        if (bytesLeft() == 0) {
            return null;
        }
        int end = position;
        while (end < limit && data[end] != 0) {
            end++;
        }
        String result = new String(data, position, end - position, StandardCharsets.UTF_8);
        position = end < limit ? end + 1 : end;
        return result;
    }
}
