package app.core;

import java.util.NoSuchElementException;

public abstract class LongRangeIterator implements RangeCursor {
    public final long end;
    public long longCurrent;
    public final long longStart;

    public LongRangeIterator(long j, long j2) {
        this.longStart = j;
        this.end = j2;
        // Starts one before longStart so that the first next() lands on longStart.
        this.longCurrent = j - 1;
    }

    public final void checkCurrent() {
        long j = this.longCurrent;
        // Throws before the first next() and after stepping past end.
        if (j < this.longStart || j > this.end) {
            throw new NoSuchElementException();
        }
    }

    // Steps forward and reports whether the new value is still within the range.
    @Override // app.core.RangeCursor
    public final boolean next() {
        return !((this.longCurrent += 1L) > this.end);
    }
}
