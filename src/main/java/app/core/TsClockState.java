/*
 * Holds timing state for parsing a stream: a TimestampAdjuster, the last clock reference and the
 * base PTS and DTS, all starting unset, plus a byte buffer and flags for the header, a key frame
 * and end of stream. The constructor and writeStreamHeader run the same code for every kind. The
 * static helpers read a big-endian int and decode the 33-bit system clock reference of an MPEG
 * pack header without moving the buffer's position.
 */
package app.core;

import androidx.media3.common.util.TimestampAdjuster;

import androidx.media3.extractor.ExtractorInput;

public final class TsClockState {
    public final int kind;
    public final TimestampAdjuster timeline;
    public long lastScrUs;
    public long basePtsUs;
    public long baseDtsUs;
    public final ParsableBytes buffer;
    public boolean wroteHeader;
    public boolean keyFrame;
    public boolean endOfStream;

    public TsClockState(int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                this.timeline = new TimestampAdjuster(0L);
                // -9223372036854775807L is Media3's unset time, C.TIME_UNSET.
                this.lastScrUs = -9223372036854775807L;
                this.basePtsUs = -9223372036854775807L;
                this.baseDtsUs = -9223372036854775807L;
                this.buffer = new ParsableBytes();
                return;
            default:
                this.timeline = new TimestampAdjuster(0L);
                this.lastScrUs = -9223372036854775807L;
                this.basePtsUs = -9223372036854775807L;
                this.baseDtsUs = -9223372036854775807L;
                this.buffer = new ParsableBytes();
                return;
        }
    }

    /**
     * Appends PAYLOAD to the buffer, marks the header as written, and resets the input's peek
     * position back to its read position.
     */
    public final void writeStreamHeader(ExtractorInput input) {
        switch (this.kind) {
            case 0:
                byte[] byteArray = AppConstants.PAYLOAD;
                ParsableBytes buffer = this.buffer;
                buffer.append(byteArray.length, byteArray);
                this.wroteHeader = true;
                input.resetPeekPosition();
                return;
            default:
                byte[] byteArray2 = AppConstants.PAYLOAD;
                ParsableBytes buffer2 = this.buffer;
                buffer2.append(byteArray2.length, byteArray2);
                this.wroteHeader = true;
                input.resetPeekPosition();
                return;
        }
    }

    public static int readBigEndianInt(int i, byte[] bArr) {
        // Bytes i to i+3 are combined most significant first, so 00 00 01 02 gives 258; the array
        // needs at least i+4 bytes.
        return (bArr[i + 3] & 255) | ((bArr[i + 2] & 255) << 8) | ((bArr[i] & 255) << 24) | ((bArr[i + 1] & 255) << 16);
    }

    // Extracts the 33-bit clock reference from a pack header, or returns the unset time.
    public static long readScr(ParsableBytes parsableBytes) {
        int position = parsableBytes.position;
        if (parsableBytes.bytesLeft() < 9) {
            return -9223372036854775807L;
        }
        byte[] bArr = new byte[9];
        parsableBytes.readBytes(bArr, 0, 9);
        // Restoring the position makes this a peek, so the caller's read position never moves.
        parsableBytes.setPosition(position);
        byte b2 = bArr[0];
        // Checks the pack header's fixed marker bits in bytes 0, 2, 4, 5 and 8; any mismatch
        // returns the unset time.
        if ((b2 & 196) == 68 && (bArr[2] & 4) == 4 && (bArr[4] & 4) == 4 && (bArr[5] & 1) == 1 && (bArr[8] & 3) == 3) {
            long first = b2;
            long third = bArr[2];
            long fifth = bArr[4];
            // Three bits come from byte 0, two more from byte 0's low bits, eight from byte 1,
            // five and two from byte 3's neighbors, eight from byte 3 and five from byte 4, giving
            // 33 bits; the masks drop the sign extension of the signed bytes.
            return (((first & 56L) >> 3) << 30) | ((first & 3L) << 28) | ((bArr[1] & 255L) << 20) | (((third & 248L) >> 3) << 15) | ((third & 3L) << 13) | ((bArr[3] & 255L) << 5) | ((fifth & 248L) >> 3);
        }
        return -9223372036854775807L;
    }
}
