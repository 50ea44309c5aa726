/*
 * Yields at most count items from a CountSequence's source, stopping early if the source runs out.
 * Each next uses up one of the remaining count, and remove is refused.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The first count items of a CountSequence's source.
 */
public final class TakeIterator implements Iterator {
    public int left;
    public final Iterator iterator;

    public TakeIterator(CountSequence sequence) {
        this.left = sequence.count;
        this.iterator = sequence.source.iterator();
    }

    @Override
    public final boolean hasNext() {
        return this.left > 0 && this.iterator.hasNext();
    }

    @Override
    public final Object next() {
        // With count 2 over a five-item source, hasNext turns false after two calls to next. At
        // zero, next throws before it touches the source.
        if (this.left == 0) {
            throw new NoSuchElementException();
        }
        this.left--;
        return this.iterator.next();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
