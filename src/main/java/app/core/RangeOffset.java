/*
 * Holds how far below and above a position a value may lie, and clamp uses that window to choose
 * between two candidate positions. ZERO, with both deltas 0, makes clamp return the position
 * unchanged.
 */
package app.core;

public final class RangeOffset {
    public static final RangeOffset ZERO = new RangeOffset(0, 0);
    public final long minDelta;
    public final long maxDelta;

    static {
        new RangeOffset(Long.MAX_VALUE, Long.MAX_VALUE);
        new RangeOffset(Long.MAX_VALUE, 0);
        new RangeOffset(0, Long.MAX_VALUE);
    }

    public RangeOffset(long minDelta, long maxDelta) {
        Assertions.checkArgument(minDelta >= 0);
        Assertions.checkArgument(maxDelta >= 0);
        this.minDelta = minDelta;
        this.maxDelta = maxDelta;
    }

    /** Picks the candidate closest to {@code position} within the allowed range, or the lower bound. */
    public final long clamp(long position, long first, long second) {
        long lower;
        long upper;
        boolean firstInRange;
        boolean secondInRange;
        if (this.minDelta == 0 && this.maxDelta == 0) {
            return position;
        }
        int i = Util.apiLevel;
        lower = position - this.minDelta;
        // Saturate on overflow.
        if (((this.minDelta ^ position) & (position ^ lower)) < 0) {
            lower = Long.MIN_VALUE;
        }
        upper = position + this.maxDelta;
        // The upper end saturates the same way: a sum that wraps negative becomes Long.MAX_VALUE.
        if (((this.maxDelta ^ upper) & (position ^ upper)) < 0) {
            upper = Long.MAX_VALUE;
        }
        // Example: minDelta 100, maxDelta 50 and position 1000 give the window 900 to 1050. If
        // first is 880 (outside) and second is 1040 (inside), 1040 is returned; if neither were
        // inside, 900 would be.
        firstInRange = lower <= first && first <= upper;
        secondInRange = lower <= second && second <= upper;
        if (firstInRange && secondInRange) {
            // When both candidates are in range and equally distant, first wins.
            if (Math.abs(first - position) <= Math.abs(second - position)) {
                return first;
            }
            return second;
        } else if (firstInRange) {
            return first;
        } else {
            if (secondInRange) {
                return second;
            }
            return lower;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || RangeOffset.class != obj.getClass()) {
            return false;
        }
        RangeOffset other = (RangeOffset) obj;
        if (this.minDelta == other.minDelta && this.maxDelta == other.maxDelta) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each delta is truncated to its low 32 bits before mixing, which still gives equal
        // objects equal hashes.
        return (((int) this.minDelta) * 31) + ((int) this.maxDelta);
    }
}
