/*
 * Reads primitive values from a wrapped stream in a selectable byte order, big-endian unless
 * byteOrder is changed, and counts the bytes it consumes in bytesRead. Shorts, ints and longs are
 * built here one byte at a time so the order is honoured, while single bytes, chars, UTF strings
 * and full reads go straight to an inner DataInputStream. readFloat and readDouble reuse readInt
 * and readLong, so they follow the same order. Marking, resetting and skipBytes are unsupported;
 * skipFully is the way to move forward.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

public class EndianDataInputStream extends InputStream implements DataInput {
    public static final ByteOrder LITTLE_ORDER = ByteOrder.LITTLE_ENDIAN;
    public static final ByteOrder BIG_ORDER = ByteOrder.BIG_ENDIAN;
    /**
     * Scratch space for skipFully, allocated at 8192 bytes on first need and reused afterwards.
     */
    public byte[] buffer;
    /**
     * Compared by identity against the two constants; any other value, null included, makes the
     * multi-byte reads throw IOException.
     */
    public ByteOrder byteOrder;
    public final DataInputStream input;
    /**
     * Running total of bytes consumed through this class's methods, skips included.
     */
    public int bytesRead;

    public EndianDataInputStream(byte[] bArr) {
        this(new ByteArrayInputStream(bArr), 0);
    }

    @Override // java.io.InputStream
    public final int available() throws IOException {
        return this.input.available();
    }

    @Override // java.io.InputStream
    public final void close() throws IOException {
        this.input.close();
    }

    /**
     * Tries the stream's own skip first and falls back to reading into buffer when skip makes no
     * progress, so streams that cannot skip still move forward. Example: count 10000 with skip
     * returning 0 reads 8192 bytes, then 1808; reaching end of stream first throws EOFException.
     * bytesRead grows only after the whole count is skipped.
     */
    public final void skipFully(int count) throws IOException {
        int total = 0;
        while (total < count) {
            int remaining = count - total;
            int skipped = (int) this.input.skip(remaining);
            if (skipped <= 0) {
                if (this.buffer == null) {
                    this.buffer = new byte[8192];
                }
                int toRead = Math.min(8192, remaining);
                skipped = this.input.read(this.buffer, 0, toRead);
                if (skipped == -1) {
                    throw new EOFException(StringUtils.joinWithInt(count, "Reached EOF while skipping ", " bytes."));
                }
            }
            total += skipped;
        }
        this.bytesRead = total + this.bytesRead;
    }

    @Override // java.io.InputStream
    public final void mark(int i) {
        throw new UnsupportedOperationException("Mark is currently unsupported");
    }

    @Override // java.io.DataInput, java.io.InputStream
    final public int read() throws IOException {
        this.bytesRead++;
        return this.input.read();
    }

    @Override // java.io.InputStream
    final public int read(byte[] bArr, int i, int i2) throws IOException {
        int read = this.input.read(bArr, i, i2);
        if (read > 0) {
            this.bytesRead += read;
        }
        return read;
    }

    @Override // java.io.DataInput
    final public boolean readBoolean() throws IOException {
        this.bytesRead++;
        return this.input.readBoolean();
    }

    @Override // java.io.DataInput
    final public byte readByte() throws IOException {
        this.bytesRead++;
        int read = this.input.read();
        if (read >= 0) {
            return (byte) read;
        }
        throw new EOFException();
    }

    @Override // java.io.DataInput
    final public char readChar() throws IOException {
        this.bytesRead += 2;
        return this.input.readChar();
    }

    @Override // java.io.DataInput
    final public double readDouble() throws IOException {
        return Double.longBitsToDouble(readLong());
    }

    @Override // java.io.DataInput
    final public float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    @Override // java.io.DataInput
    final public void readFully(byte[] bArr) throws IOException {
        this.bytesRead += bArr.length;
        this.input.readFully(bArr);
    }

    @Override // java.io.DataInput
    final public void readFully(byte[] bArr, int i, int i2) throws IOException {
        this.bytesRead += i2;
        this.input.readFully(bArr, i, i2);
    }

    @Override // java.io.DataInput
    final public int readInt() throws IOException {
        this.bytesRead += 4;
        int read = this.input.read();
        int read2 = this.input.read();
        int read3 = this.input.read();
        int read4 = this.input.read();
        // Each read gives 0 to 255, or -1 at end of stream. OR-ing them is negative only if one of
        // them is -1, so this single test catches a short input.
        if ((read | read2 | read3 | read4) >= 0) {
            ByteOrder byteOrder = this.byteOrder;
            if (byteOrder == LITTLE_ORDER) {
                // Little-endian puts the first byte lowest: bytes 01 02 03 04 give 0x04030201
                // here, and 0x01020304 when read big-endian.
                return (read4 << 24) + (read3 << 16) + (read2 << 8) + read;
            }
            if (byteOrder == BIG_ORDER) {
                return (read << 24) + (read2 << 16) + (read3 << 8) + read4;
            }
            throw new IOException("Invalid byte order: " + this.byteOrder);
        }
        throw new EOFException();
    }

    @Override // java.io.DataInput
    final public String readLine() {
        return null;
    }

    @Override // java.io.DataInput
    final public long readLong() throws IOException {
        this.bytesRead += 8;
        int read = this.input.read();
        int read2 = this.input.read();
        int read3 = this.input.read();
        int read4 = this.input.read();
        int read5 = this.input.read();
        int read6 = this.input.read();
        int read7 = this.input.read();
        int read8 = this.input.read();
        if ((read | read2 | read3 | read4 | read5 | read6 | read7 | read8) >= 0) {
            ByteOrder byteOrder = this.byteOrder;
            if (byteOrder == LITTLE_ORDER) {
                // Each byte is widened to long before shifting, because an int shift uses only the
                // low five bits of the distance, so a shift by 56 would act as a shift by 24.
                return (((long) read8) << 56) + (((long) read7) << 48) + (((long) read6) << 40) + (((long) read5) << 32) + (((long) read4) << 24) + (((long) read3) << 16) + (((long) read2) << 8) + read;
            }
            if (byteOrder == BIG_ORDER) {
                return (((long) read) << 56) + (((long) read2) << 48) + (((long) read3) << 40) + (((long) read4) << 32) + (((long) read5) << 24) + (((long) read6) << 16) + (((long) read7) << 8) + read8;
            }
            throw new IOException("Invalid byte order: " + this.byteOrder);
        }
        throw new EOFException();
    }

    @Override // java.io.DataInput
    final public short readShort() throws IOException {
        this.bytesRead += 2;
        int read = this.input.read();
        int read2 = this.input.read();
        if ((read | read2) >= 0) {
            ByteOrder byteOrder = this.byteOrder;
            if (byteOrder == LITTLE_ORDER) {
                // The cast keeps the sign: bytes FF FE read big-endian give -2 here, while
                // readUnsignedShort returns 65534 for the same bytes.
                return (short) ((read2 << 8) + read);
            }
            if (byteOrder == BIG_ORDER) {
                return (short) ((read << 8) + read2);
            }
            throw new IOException("Invalid byte order: " + this.byteOrder);
        }
        throw new EOFException();
    }

    @Override // java.io.DataInput
    final public String readUTF() throws IOException {
        this.bytesRead += 2;
        return this.input.readUTF();
    }

    @Override // java.io.DataInput
    final public int readUnsignedByte() throws IOException {
        this.bytesRead++;
        return this.input.readUnsignedByte();
    }

    @Override // java.io.DataInput
    final public int readUnsignedShort() throws IOException {
        this.bytesRead += 2;
        int read = this.input.read();
        int read2 = this.input.read();
        if ((read | read2) >= 0) {
            ByteOrder byteOrder = this.byteOrder;
            if (byteOrder == LITTLE_ORDER) {
                return (read2 << 8) + read;
            }
            if (byteOrder == BIG_ORDER) {
                return (read << 8) + read2;
            }
            throw new IOException("Invalid byte order: " + this.byteOrder);
        }
        throw new EOFException();
    }

    @Override // java.io.InputStream
    public final void reset() {
        throw new UnsupportedOperationException("Reset is currently unsupported");
    }

    @Override // java.io.DataInput
    public final int skipBytes(int i) {
        throw new UnsupportedOperationException("skipBytes is currently unsupported");
    }

    public EndianDataInputStream(InputStream inputStream) {
        this(inputStream, 0);
    }

    /** The second argument is not used. */
    public EndianDataInputStream(InputStream inputStream, int reserved) {
        // Big-endian matches the default of DataInput; callers switch to little-endian by
        // assigning byteOrder.
        ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
        this.byteOrder = byteOrder;
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        this.input = dataInputStream;
        dataInputStream.mark(0);
        this.bytesRead = 0;
        this.byteOrder = byteOrder;
    }
}
