/*
 * Stores a width-by-height grid of bits packed row by row into 32-bit ints, with each row padded
 * to rowSize whole ints so every row starts on an int boundary. get finds the int and bit for an
 * (x, y) cell, and equals, hashCode and clone all work from the dimensions plus the packed array
 * together.
 */
package app.core;

import java.util.Arrays;

public final class BitMatrix implements Cloneable {
    public final int[] bits;
    public final int height;
    public final int rowSize;
    public final int width;

    public BitMatrix(int i, int i2) {
        if (i < 1 || i2 < 1) {
            throw new IllegalArgumentException("Both dimensions must be greater than 0");
        }
        this.width = i;
        this.height = i2;
        // Rounds up, so a width of 33 needs 2 ints per row and a width of 32 needs 1.
        this.rowSize = (i + 31) / 32;
        this.bits = new int[(this.rowSize * i2)];
    }

    public final boolean get(int i, int i2) {
        // x / 32 picks the int within row y and x & 31 picks the bit, least significant first; for
        // x=35, y=2, rowSize=2 this reads bit 3 of bits[5].
        return ((this.bits[((i / 32) + (this.rowSize * i2))] >>> (i & 31)) & 1) != 0;
    }

    public final Object clone() {
        return new BitMatrix(this.width, this.height, this.rowSize, this.bits.clone());
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof BitMatrix)) {
            return false;
        }
        BitMatrix bitMatrix = (BitMatrix) obj;
        return this.width == bitMatrix.width && this.height == bitMatrix.height && this.rowSize == bitMatrix.rowSize && Arrays.equals(this.bits, bitMatrix.bits);
    }

    public final int hashCode() {
        int i = this.width;
        return (((((((i * 31) + i) * 31) + this.height) * 31) + this.rowSize) * 31) + Arrays.hashCode(this.bits);
    }

    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder((this.width + 1) * this.height);
        for (int i = 0; i < this.height; i++) {
            for (int i2 = 0; i2 < this.width; i2++) {
                stringBuilder.append(get(i2, i) ? "X " : "  ");
            }
            stringBuilder.append("\n");
        }
        return stringBuilder.toString();
    }

    /**
     * Takes the array as given, which is how clone hands over its own copy of bits.
     */
    public BitMatrix(int i, int i2, int i3, int[] iArr) {
        this.width = i;
        this.height = i2;
        this.rowSize = i3;
        this.bits = iArr;
    }
}
