/*
 * Holds a length with three int arrays of segment starts, ends and weights; the arrays are stored
 * by reference, not copied.
 */
package app.core;

public final class SegmentTable {
    public final int length;
    public final int[] starts;
    public final int[] ends;
    public final int[] weights;

    public SegmentTable(final int length, final int[] starts, final int[] ends, final int[] weights) {
        super();
        this.length = length;
        this.starts = starts;
        this.ends = ends;
        this.weights = weights;
    }
}
