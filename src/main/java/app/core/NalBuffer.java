package app.core;

import java.util.Arrays;

/**
 * Collects the bytes of NAL units of one type (targetType) from a stream that is fed in pieces.
 * nalData starts with a 00 00 01 start code; after endNalUnit, isCompleted is set and the unit's
 * bytes are nalData[0, nalLength).
 */
public final class NalBuffer {
    public final int targetType;
    public byte[] nalData;
    public int nalLength;
    public boolean isCompleted;
    public boolean isFilling;

    public NalBuffer(int targetType) {
        this.targetType = targetType;
        this.nalData = new byte[131];
        this.nalData[2] = 1;
    }

    /** Drops a unit being collected and the completed flag. */
    public void reset() {
        this.isFilling = false;
        this.isCompleted = false;
    }

    /** A unit of the given type starts; it is collected only if it is of the target type. */
    public void startNalUnit(int type) {
        Assertions.checkState(!this.isFilling);
        this.isFilling = type == this.targetType;
        if (this.isFilling) {
            // Keeps the start code.
            this.nalLength = 3;
            this.isCompleted = false;
        }
    }

    /** Appends data[offset, limit) to the unit being collected, growing the array as needed. */
    public void appendToNalUnit(byte[] data, int offset, int limit) {
        if (!this.isFilling) {
            return;
        }
        int readLength = limit - offset;
        if (this.nalData.length < this.nalLength + readLength) {
            this.nalData = Arrays.copyOf(this.nalData, (this.nalLength + readLength) * 2);
        }
        System.arraycopy(data, offset, this.nalData, this.nalLength, readLength);
        this.nalLength += readLength;
    }

    /**
     * Ends the unit being collected, less discardPadding trailing bytes (the next start code read
     * past it). True when a unit of the target type was completed.
     */
    public boolean endNalUnit(int discardPadding) {
        if (!this.isFilling) {
            return false;
        }
        this.nalLength -= discardPadding;
        this.isFilling = false;
        this.isCompleted = true;
        return true;
    }
}
