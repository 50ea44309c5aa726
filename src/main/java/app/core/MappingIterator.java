/*
 * Wraps another iterator: hasNext passes straight through, and each next pairs the wrapped element
 * with a counter that grows by one per call.
 */
package app.core;

import java.util.Iterator;

/**
 * Each element of an iterator paired with its index from 0 (IndexedValue), read-only.
 */
public final class MappingIterator implements Iterator, EmptyMarker4 {
    public final Iterator iterator;
    public int index;

    public MappingIterator(Iterator iterator) {
        this.iterator = iterator;
    }

    @Override
    public final boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    public final Object next() {
        // The counter moves on before the check, so once it wraps past Integer.MAX_VALUE the
        // following call throws without taking an element.
        int i = this.index;
        this.index = i + 1;
        if (i < 0) {
            throw new ArithmeticException("Index overflow has happened.");
        }
        return new IndexedValue(i, this.iterator.next());
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
