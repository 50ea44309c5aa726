/*
 * Immutable pair of long bounds. The constructor does not check their order.
 */
package app.core;

public final class LongRange {
    public final long start;
    public final long end;

    public LongRange(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
