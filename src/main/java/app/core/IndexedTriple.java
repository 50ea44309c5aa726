/*
 * Holds three ints: index, count and size. size() does not return the size field but a fixed
 * constant.
 */
package app.core;

public final class IndexedTriple implements Measurable {
    public final int index;
    public final int count;
    public final int size;

    public IndexedTriple(int index, int count, int size) {
        this.index = index;
        this.count = count;
        this.size = size;
    }

    @Override
    public final int size() {
        return 1751742049;
    }
}
