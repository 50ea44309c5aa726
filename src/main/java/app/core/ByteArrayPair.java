/*
 * Holds two byte arrays as given; the fields can't be reassigned, but the array contents can still
 * change.
 */
package app.core;

public final class ByteArrayPair {
    public final byte[] leftBytes;

    public final byte[] rightBytes;

    public ByteArrayPair(byte[] leftBytes, byte[] rightBytes) {
        this.leftBytes = leftBytes;
        this.rightBytes = rightBytes;
    }
}
