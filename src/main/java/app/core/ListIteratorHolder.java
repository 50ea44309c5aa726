package app.core;

import java.util.List;
import java.util.ListIterator;

/**
 * The list iterator of a reversed read-only view (ReversibleMatchList over a List): it walks the
 * backing list backwards, starting before the view's position index. It cannot change the list.
 */
public final class ListIteratorHolder implements ListIterator {
    public final ReversibleMatchList owner;
    public final ListIterator delegate;

    public ListIteratorHolder(ReversibleMatchList owner, int index) {
        this.owner = owner;
        int size = owner.size();
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("Position index " + index + " must be in range [" + new IntRange2(0, size) + "].");
        }
        // View position i is backing position size - i.
        this.delegate = ((List) owner.source).listIterator(size - index);
    }

    @Override
    public final boolean hasNext() {
        return this.delegate.hasPrevious();
    }

    @Override
    public final boolean hasPrevious() {
        return this.delegate.hasNext();
    }

    @Override
    public final Object next() {
        return this.delegate.previous();
    }

    @Override
    public final int nextIndex() {
        return UtilsKt.lastIndexOf(this.owner) - this.delegate.previousIndex();
    }

    @Override
    public final Object previous() {
        return this.delegate.next();
    }

    @Override
    public final int previousIndex() {
        return UtilsKt.lastIndexOf(this.owner) - this.delegate.nextIndex();
    }

    @Override
    public final void add(Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final void set(Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
