package app.core;

/**
 * An attached child's adapter position with its top and bottom edges, as ScreenGridView collects
 * them when it looks for the first visible row.
 */
public final class RowBounds {
    public final int index;
    public final int top;
    public final int bottom;

    public RowBounds(Integer index, int top, int bottom) {
        this.index = index;
        this.top = top;
        this.bottom = bottom;
    }
}
