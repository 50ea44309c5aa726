/*
 * Wraps an int that packs four one-byte characters, highest byte first.
 */
package app.core;

public abstract class FourCc {

    public final int fourCc;

    public FourCc(int type) {
        this.fourCc = type;
    }

    public static String fourCcToString(int type) {
        // Each byte becomes one char, so 0x61626364 gives "abcd".
        return "" + ((char) ((type >> 24) & 0xFF)) +
                ((char) ((type >> 16) & 0xFF)) +
                ((char) ((type >> 8) & 0xFF)) +
                ((char) (type & 0xFF));
    }

    public static int getFirstByte(int fourCc) {
        // The highest byte, which fourCcToString prints first.
        return (fourCc >> 24) & 0xFF;
    }

    @Override
    public String toString() {
        return fourCcToString(this.fourCc);
    }
}
