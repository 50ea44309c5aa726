/*
 * Immutable pair of longs compared by value.
 */
package app.core;

public final class LongPair2 {
    public final long first;
    public final long second;
    public LongPair2(long first, long second) { this.first = first; this.second = second; }
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LongPair2 sp = (LongPair2) o;
        return this.first == sp.first && this.second == sp.second;
    }
    /**
     * Only the low 32 bits of each value feed the hash, e.g. the pair (1, 2) hashes to 1 * 31 + 2
     * = 33.
     */
    @Override public int hashCode() { return ((int) this.first * 31) + ((int) this.second); }
}
