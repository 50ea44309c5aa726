/*
 * Holds a fixed start index and direction, plus a current position that can change.
 */
package app.core;

public final class Cursor2 {
    public final boolean ascending;
    public int current;
    public final int start;

    public Cursor2(int start, int current, boolean ascending) {
        this.start = start;
        this.ascending = ascending;
        this.current = current;
    }
}
