package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates a RangeSource, computing each value only when it is asked for.
 */
public final class MatchRangeIterator implements Iterator, EmptyMarker4 {
    public final RangeSource source;
    public Object nextItem;
    /** -2 nothing computed yet, -1 the next value not computed yet, 0 done, 1 nextItem is next. */
    public int nextState = -2;

    public MatchRangeIterator(RangeSource source) {
        this.source = source;
    }

    public final void calcNext() {
        this.nextItem = this.nextState == -2 ? this.source.initialValue.invoke() : this.source.nextValue.invoke(this.nextItem);
        this.nextState = this.nextItem == null ? 0 : 1;
    }

    @Override
    public final boolean hasNext() {
        if (this.nextState < 0) {
            calcNext();
        }
        return this.nextState == 1;
    }

    @Override
    public final Object next() {
        if (this.nextState < 0) {
            calcNext();
        }
        if (this.nextState == 0) {
            throw new NoSuchElementException();
        }
        Object result = this.nextItem;
        this.nextState = -1;
        return result;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
