/*
 * Adds a mutable limit and a cursor, starting at zero, to the offset kept by PositionHolder.
 */
package app.core;

public final class IndexedRange extends PositionHolder {
    public int limit;
    public int position;

    public IndexedRange(int offset, int limit) {
        super(offset);
        this.limit = limit;
        this.position = 0;
    }
}
