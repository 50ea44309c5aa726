/*
 * Pairs a name with a byte array, holding the array reference exactly as passed.
 */
package app.core;

public final class PayloadBlob {
    public final String name;
    public final byte[] data;

    public PayloadBlob(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }
}
