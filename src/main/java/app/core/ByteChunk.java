/*
 * Pairs a byte array with a separately supplied length, both fixed.
 */
package app.core;

public final class ByteChunk {

    public final byte[] data;
    public final int length;

    public ByteChunk(int length, byte[] data) {
        this.data = data;
        this.length = length;
    }
}
