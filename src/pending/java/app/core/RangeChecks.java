package app.core;

/**
 * Index checks under the name some files use.
 */
public final class RangeChecks {
    private RangeChecks() {
    }

    /** The index; throws IndexOutOfBoundsException unless 0 <= index < size. */
    public static int checkIndex(int index, int size) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException();
        }
        return index;
    }
}
