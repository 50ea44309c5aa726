package app.core;

/**
 * Growth of the arrays behind the immutable collection builders.
 */
public final class ArrayBuilder2 {
    private ArrayBuilder2() {
    }

    /**
     * The capacity an array of {@code oldCapacity} grows to so it holds {@code minCapacity}: half
     * as much again plus one, at least {@code minCapacity}; throws when {@code minCapacity} is
     * negative (an overflow).
     */
    public static int calculateNewCapacity(int oldCapacity, int minCapacity) {
        if (minCapacity < 0) {
            throw new IllegalArgumentException("cannot store more than Integer.MAX_VALUE elements");
        }
        if (minCapacity <= oldCapacity) {
            return oldCapacity;
        }
        int newCapacity = oldCapacity + (oldCapacity >> 1) + 1;
        if (newCapacity < minCapacity) {
            newCapacity = Integer.highestOneBit(minCapacity - 1) << 1;
        }
        if (newCapacity < 0) {
            newCapacity = Integer.MAX_VALUE;
        }
        return newCapacity;
    }
}
