package app.core;

import java.util.Iterator;

/**
 * The ints from {@code start} to {@code end} (inclusive) in steps of {@code step} (Kotlin's
 * IntProgression under the app's name). {@code end} is the last value actually reached, so (0, 10,
 * 3) ends at 9.
 */
public class IntRange implements IntSequence {
    /** The empty range 1..0. */
    public static final IntRange EMPTY = new IntRange(1, 0);

    public final int start;
    public final int end;
    public final int step;

    /** The same values as {@code start} and {@code end}, under Kotlin's names. */
    public final int first;
    public final int last;

    public IntRange(int start, int end, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        }
        this.start = start;
        this.end = UtilsKt.progressionLastElement(start, end, step);
        this.step = step;
        this.first = this.start;
        this.last = this.end;
    }

    /** The ints from {@code start} to {@code end} inclusive. */
    public IntRange(int start, int end) {
        this(start, end, 1);
    }

    public boolean isEmpty() {
        return step > 0 ? start > end : start < end;
    }

    @Override
    public Iterator iterator() {
        return new IntIterator(start, end, step);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof IntRange)) {
            return false;
        }
        IntRange range = (IntRange) other;
        return (isEmpty() && range.isEmpty()) || (start == range.start && end == range.end && step == range.step);
    }

    @Override
    public int hashCode() {
        return isEmpty() ? -1 : (((start * 31) + end) * 31) + step;
    }

    @Override
    public String toString() {
        if (step == 1) {
            return start + ".." + end;
        }
        return step > 0 ? start + ".." + end + " step " + step : start + " downTo " + end + " step " + (-step);
    }
}
