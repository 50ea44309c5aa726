/*
 * Walks an ImmutableList forward and backward with a cursor that sits between elements, and
 * rejects add and set with UnsupportedOperationException.
 */
package app.core;

import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class ReadOnlyListIterator extends UnmodifiableIterator implements ListIterator {
    /**
     * Captured once at construction; hasNext compares against this and not against the list's
     * current size.
     */
    public final int size;
    /**
     * Runs from 0 to size: next reads at index and then advances, previous steps back and then
     * reads.
     */
    public int index;
    public final ImmutableList list;

    /**
     * The start position is checked before any field is set. Example: a 3-element list started at
     * 3 has hasNext false, and previous returns element 2.
     */
    public ReadOnlyListIterator(ImmutableList list, int i) {
        int size = list.size();
        CommonUtils.checkPositionIndex(i, size);
        this.size = size;
        this.index = i;
        this.list = list;
    }

    public final Object getElement(int i) {
        return this.list.get(i);
    }

    @Override // java.util.ListIterator
    public final void add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.ListIterator, java.util.Iterator
    public final boolean hasNext() {
        return this.index < this.size;
    }

    @Override // java.util.ListIterator
    public final boolean hasPrevious() {
        return this.index > 0;
    }

    @Override // java.util.ListIterator, java.util.Iterator
    public final Object next() {
        if (hasNext()) {
            int i = this.index;
            this.index = i + 1;
            return getElement(i);
        }
        throw new NoSuchElementException();
    }

    @Override // java.util.ListIterator
    public final int nextIndex() {
        return this.index;
    }

    @Override // java.util.ListIterator
    public final Object previous() {
        if (hasPrevious()) {
            int i = this.index - 1;
            this.index = i;
            return getElement(i);
        }
        throw new NoSuchElementException();
    }

    @Override // java.util.ListIterator
    public final int previousIndex() {
        // At the start of the list this returns -1, as ListIterator requires.
        return this.index - 1;
    }

    @Override // java.util.ListIterator
    public final void set(Object obj) {
        throw new UnsupportedOperationException();
    }
}
