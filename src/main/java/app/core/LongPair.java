/*
 * Immutable pair of longs that compares by value on both fields.
 */
package app.core;

public final class LongPair {
    public final long first;
    public final long second;

    public LongPair(long first, long second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LongPair)) return false;
        LongPair that = (LongPair) other;
        return this.first == that.first && this.second == that.second;
    }

    @Override
    public final int hashCode() {
        // The hash uses only the low 32 bits of each value. Pairs can collide: (1,0) gives
        // 1*31+0=31, and (0,31) also gives 31.
        return (int) first * 31 + (int) second;
    }
}
