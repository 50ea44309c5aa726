/*
 * Read-only list iterator that applies the source list's mapping function to each element returned
 * by the wrapped iterator, in both directions. Index queries pass straight through, and add and
 * set always throw UnsupportedOperationException.
 */
package app.core;

import java.util.AbstractList;
import java.util.ListIterator;

public final class MappingListIterator extends TransformingIterator implements ListIterator {
    /**
     * 0 means the source is a MappedRandomAccessList; any other value means a
     * MappedSequentialList, whose function is used instead.
     */
    public final int mode;
    public final AbstractList source;

    public MappingListIterator(AbstractList abstractList, ListIterator listIterator, int mode) {
        super(listIterator);
        this.mode = mode;
        this.source = abstractList;
    }

    @Override
    public final Object transform(Object obj) {
        switch (this.mode) {
            case 0:
                return ((MappedRandomAccessList) this.source).function.apply(obj);
            default:
                return ((MappedSequentialList) this.source).function.apply(obj);
        }
    }

    @Override
    public final void add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean hasPrevious() {
        return ((ListIterator) this.backing).hasPrevious();
    }

    @Override
    public final int nextIndex() {
        return ((ListIterator) this.backing).nextIndex();
    }

    @Override
    public final Object previous() {
        return transform(((ListIterator) this.backing).previous());
    }

    @Override
    public final int previousIndex() {
        return ((ListIterator) this.backing).previousIndex();
    }

    @Override
    public final void set(Object obj) {
        throw new UnsupportedOperationException();
    }
}
