package app.core;

/**
 * An int array held as a value (a copy is passed in). EMPTY is the shared empty one; marker is its
 * length, read to make sure the class is set up.
 */
public final class IntArrayHolder {
    public static final IntArrayHolder EMPTY = new IntArrayHolder(new int[0]);
    public static final int marker = EMPTY.values.length;

    public final int[] values;

    public IntArrayHolder(int[] values) {
        this.values = values;
    }
}
