/*
 * Computes the total bits used by one chunk of a QR encoding chain plus all earlier chunks linked
 * through parent. A chunk pays a header of the character count bits plus 4 when it starts the
 * chain, changes mode or changes ECI charset. It then adds a payload cost set by its mode.
 */
package app.core;

public final class ChunkSizeCalculator {
    public final int eciIndex;
    public final int length;
    public final QrMode mode;
    public final ChunkSizeCalculator parent;
    public final int start;
    public final int totalBits;

    public ChunkSizeCalculator(MinimalQrEncoder minimalQrEncoder, QrMode qrMode, int start, int charsetIndex, int length, ChunkSizeCalculator parent, BitArray bitArray) {
        this.mode = qrMode;
        this.start = start;
        QrMode byteMode = QrMode.BYTE;
        // Only byte-mode or first chunks take the given charset; others inherit the parent's.
        this.eciIndex = (qrMode == byteMode || parent == null) ? charsetIndex : parent.eciIndex;
        this.length = length;
        this.parent = parent;
        // Running bit count: the parent's total plus what this chunk adds.
        int bits = parent != null ? parent.totalBits : 0;
        boolean needsEci = (qrMode == byteMode && parent == null && this.eciIndex != 0) || (parent != null && this.eciIndex != parent.eciIndex);
        if (parent == null || qrMode != parent.mode || needsEci) {
            bits += qrMode.characterCountBits(bitArray) + 4;
        }
        int ordinal = qrMode.ordinal();
        if (ordinal != 1) {
            if (ordinal != 2) {
                if (ordinal == 4) {
                    EciEncoderSet eciEncoderSet = minimalQrEncoder.eciCharsets;
                    bits += minimalQrEncoder.input.substring(start, length + start).getBytes(eciEncoderSet.encoders[charsetIndex].charset()).length * 8;
                    if (needsEci) {
                        bits += 12;
                    }
                } else if (ordinal == 6) {
                    bits += 13;
                }
            } else {
                bits += length != 1 ? 11 : 6;
            }
        } else {
            // Ordinal 1 costs 4, 7 or 10 bits for length 1, 2 or any other length. For example, a
            // parent at 20 bits with the same mode and length 3 totals 30.
            bits += length != 1 ? length == 2 ? 7 : 10 : 4;
        }
        this.totalBits = bits;
    }
}
