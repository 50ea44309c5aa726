/*
 * A read-only view of the union of two sets that copies neither: first every element of set1, then
 * the elements of set2 that set1 lacks. Size and iteration recompute on each call, so later
 * changes to set1 or set2 show through.
 */
package app.core;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Unmodifiable live view of the union of two sets (Guava's Sets.union; BaseModel.combineSets):
 * first every element of set1, then the elements of set2 that set1 lacks.
 */
public final class CombinedSet extends AbstractSet {
    public final Set set1;
    public final Set set2;

    public CombinedSet(Set set1, Set set2) {
        this.set1 = set1;
        this.set2 = set2;
    }

    @Override
    public final int size() {
        // Counts set1, then adds each set2 element missing from set1; for set1 {a,b} and set2
        // {b,c}, the result is 2 + 1 = 3.
        int size = this.set1.size();
        for (Object element : this.set2) {
            if (!this.set1.contains(element)) {
                size++;
            }
        }
        return size;
    }

    @Override
    public final boolean isEmpty() {
        return this.set1.isEmpty() && this.set2.isEmpty();
    }

    @Override
    public final boolean contains(Object object) {
        return this.set1.contains(object) || this.set2.contains(object);
    }

    @Override
    public final Iterator iterator() {
        final Iterator first = this.set1.iterator();
        final Iterator second = this.set2.iterator();
        return new Iterator() {
            // Holds the set2 element that hasNext found, since finding it has already advanced the
            // second iterator; the separate flag allows that element to be null.
            private Object pending;
            private boolean hasPending;

            @Override
            public boolean hasNext() {
                // Elements of set1 come first; set2 is scanned only once set1's iterator is
                // exhausted, skipping any element set1 contains.
                if (this.hasPending || first.hasNext()) {
                    return true;
                }
                while (second.hasNext()) {
                    Object element = second.next();
                    if (!set1.contains(element)) {
                        this.pending = element;
                        this.hasPending = true;
                        return true;
                    }
                }
                return false;
            }

            @Override
            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // A pending element exists only after set1 is exhausted, so it is returned before
                // anything else.
                if (this.hasPending) {
                    this.hasPending = false;
                    Object element = this.pending;
                    this.pending = null;
                    return element;
                }
                return first.next();
            }
        };
    }

    /**
     * Add, remove and clear all throw, so changes must be made to set1 or set2 directly.
     */
    @Override
    public final boolean add(Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean remove(Object object) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        throw new UnsupportedOperationException();
    }
}
