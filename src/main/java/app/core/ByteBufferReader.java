/*
 * Wraps a ByteBuffer as a byte reader, a rewindable source and a digest helper, with kind choosing
 * the buffer setup and the digest path. Reads start at the buffer's current position and advance
 * it. rewind resets the position to 0 and hands back the same buffer. For digests the buffer is
 * scratch space for encoding a number, so the digest code locks on it while using it.
 */
package app.core;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;

public final class ByteBufferReader implements Rewindable, DataReader, DigestUpdater {
    public final ByteBuffer buffer;
    public final int kind;

    /**
     * Kind 3 gets a 4-byte scratch buffer, exactly what putInt needs; every other kind gets 8
     * bytes for putLong.
     */
    public ByteBufferReader(int i) {
        this.kind = i;
        switch (i) {
            case 3:
                this.buffer = ByteBuffer.allocate(4);
                return;
            default:
                this.buffer = ByteBuffer.allocate(8);
                return;
        }
    }

    public ByteBufferReader(int i, ByteBuffer byteBuffer) {
        this.kind = i;
        switch (i) {
            case 1:
                this.buffer = byteBuffer;
                // Kind 1 sets big-endian order on the caller's buffer itself, so the change is
                // seen by anything else holding that buffer.
                byteBuffer.order(ByteOrder.BIG_ENDIAN);
                return;
            default:
                this.buffer = byteBuffer;
                return;
        }
    }

    @Override // app.core.Rewindable
    public final void cleanup() {
    }

    @Override // app.core.DataReader
    public final int read(int i, byte[] bArr) {
        int remaining = this.buffer.remaining();
        if (i < remaining) {
            remaining = i;
        }
        if (remaining == 0) {
            return -1;
        }
        ByteBuffer byteBuffer = this.buffer;
        byteBuffer.get(bArr, 0, remaining);
        return remaining;
    }

    @Override // app.core.DataReader
    public final long skip(long j) {
        // Clamps the skip to what remains, so skipping past the end stops at the limit and returns
        // the shorter count.
        int iMin = (int) Math.min(this.buffer.remaining(), j);
        ByteBuffer byteBuffer = this.buffer;
        ((Buffer) byteBuffer).position(iMin + byteBuffer.position());
        return iMin;
    }

    @Override // app.core.Rewindable
    public Object rewind() {
        switch (this.kind) {
            case 1:
                ((Buffer) this.buffer).position(0);
                return this.buffer;
            case 2:
                ByteBuffer byteBuffer = this.buffer;
                ((Buffer) byteBuffer).position(0);
                return byteBuffer;
            default:
                ByteBuffer byteBuffer2 = this.buffer;
                ((Buffer) byteBuffer2).position(0);
                return byteBuffer2;
        }
    }

    @Override // app.core.DataReader
    public final short readShort() throws EndOfFileException {
        // Reads one byte as an unsigned value from 0 to 255, so 0xFF gives 255 rather than -1.
        if (this.buffer.remaining() < 1) {
            throw new EndOfFileException();
        }
        return (short) (this.buffer.get() & 255);
    }

    // Two bytes, high byte first.
    @Override // app.core.DataReader
    public final int readInt() throws EndOfFileException {
        // Bytes 0x01 then 0x02 give 0x0102 = 258; with fewer than two bytes left the first failing
        // readShort throws EndOfFileException.
        return readShort() << 8 | readShort();
    }

    @Override // app.core.DigestUpdater
    public final void updateDigest(byte[] bArr, Object obj, MessageDigest messageDigest) {
        switch (this.kind) {
            case 2:
                // Kind 2 treats the value as a Long and always feeds both bArr and the long's 8
                // bytes.
                Long l = (Long) obj;
                messageDigest.update(bArr);
                // The lock keeps another caller from resetting and overwriting the shared buffer
                // between putLong and array(), which would mix its bytes into this digest.
                synchronized (this.buffer) {
                    ((Buffer) this.buffer).position(0);
                    messageDigest.update(this.buffer.putLong(l.longValue()).array());
                }
                return;
            default:
                Integer num = (Integer) obj;
                // A null Integer leaves the digest untouched, bArr included. Otherwise bArr is fed
                // first, then the int, so with the 4-byte kind 3 buffer the value 1 adds bytes 00
                // 00 00 01 in the default big-endian order.
                if (num != null) {
                    messageDigest.update(bArr);
                    synchronized (this.buffer) {
                        ((Buffer) this.buffer).position(0);
                        messageDigest.update(this.buffer.putInt(num.intValue()).array());
                    }
                }
                return;
        }
    }
}
