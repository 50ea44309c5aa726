/*
 * An inclusive int range with step 1, where start greater than end means empty. Equality and
 * hashing treat every empty range as one value.
 */
package app.core;

public final class IntRange2 extends IntRange {

    /** The empty range 1..0. */
    public static final IntRange2 EMPTY = new IntRange2(1, 0);

    public IntRange2(int start, int end) {
        super(start, end, 1);
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof IntRange2)) {
            return false;
        }
        // Any two empty ranges are equal.
        if (!isEmpty() || !((IntRange2) obj).isEmpty()) {
            // This cast is reached only when at least one side is non-empty, so the bounds must
            // then match exactly.
            IntRange2 seqRange = (IntRange2) obj;
            if (!((this.start == seqRange.start && this.end == seqRange.end) ? true : false)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Every empty range hashes to -1, which keeps hashCode consistent with equals treating all
        // empty ranges as equal.
        if (isEmpty()) {
            return -1;
        }
        // For example, 2..5 hashes to 2*31+5 = 67.
        return (this.start * 31) + this.end;
    }

    @Override
    public final boolean isEmpty() {
        return this.start > this.end;
    }

    @Override
    public final String toString() {
        return this.start + ".." + this.end;
    }
}
