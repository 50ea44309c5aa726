/*
 * Immutable holder pairing an int index with a long offset.
 */
package app.core;

public final class CacheEntry {
    public final int index;
    public final long offset;

    public CacheEntry(int index, long offset) {
        this.index = index;
        this.offset = offset;
    }
}
