/*
 * Describes two kinds of pooled arrays. Kind 0 means byte arrays and any other kind means int
 * arrays, and each method switches on that same kind.
 */
package app.core;

public final class ArrayPoolType {
    public final int kind;

    public ArrayPoolType(int kind) {
        this.kind = kind;
    }

    public final int sizeOf(Object obj) {
        switch (this.kind) {
            case 0:
                // The cast must match the kind: a kind-0 instance given an int[] throws
                // ClassCastException.
                return ((byte[]) obj).length;
            default:
                return ((int[]) obj).length;
        }
    }

    public final int getElementSize() {
        switch (this.kind) {
            case 0:
                // Gives the width of one element in bytes, so a 10-element int array spans 10 × 4
                // = 40 bytes.
                return 1;
            default:
                return 4;
        }
    }

    public final String getName() {
        switch (this.kind) {
            case 0:
                return "ByteArrayPool";
            default:
                return "IntegerArrayPool";
        }
    }
}
