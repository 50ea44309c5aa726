/*
 * Mutable holder for a value, an index and a timestamp.
 */
package app.core;

public final class Slot {
    public Object value;
    public int index;
    public long timestamp;

    public Slot(int index, long timestamp) {
        this.index = index;
        this.timestamp = timestamp;
    }

    public Slot() {}
}
