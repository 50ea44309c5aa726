/*
 * Gives a read-through view in which mapper runs on an element each time the iterator returns it,
 * so results are never cached and a visit twice maps twice. AbstractSequentialList builds get,
 * iteration and removal from listIterator, so positional access walks the backing list. size,
 * clear, positions and remove go straight to fromList.
 */
package app.core;

import java.util.AbstractSequentialList;
import java.util.List;
import java.util.ListIterator;

/**
 * Live view of a list that is not random-access, with each element passed through mapper as it is
 * read (Guava's Lists.transform for sequential lists; BaseModel.wrapList). Nothing is copied;
 * removals go to the backing list, additions are not supported.
 */
public final class TransformedList extends AbstractSequentialList {
    public final List fromList;
    public final Mapper2 mapper;

    public TransformedList(List fromList, Mapper2 mapper) {
        this.fromList = fromList;
        this.mapper = mapper;
    }

    @Override
    public final int size() {
        return this.fromList.size();
    }

    @Override
    public final void clear() {
        this.fromList.clear();
    }

    @Override
    public final ListIterator listIterator(int index) {
        // The backing list checks the start index, so an out-of-range index fails there.
        final ListIterator backing = this.fromList.listIterator(index);
        return new ListIterator() {
            @Override
            public boolean hasNext() {
                return backing.hasNext();
            }

            @Override
            public Object next() {
                return mapper.apply(backing.next());
            }

            @Override
            public boolean hasPrevious() {
                return backing.hasPrevious();
            }

            @Override
            public Object previous() {
                return mapper.apply(backing.previous());
            }

            @Override
            public int nextIndex() {
                return backing.nextIndex();
            }

            @Override
            public int previousIndex() {
                return backing.previousIndex();
            }

            @Override
            public void remove() {
                // Removes the element last returned from the backing list itself.
                backing.remove();
            }

            @Override
            public void set(Object element) {
                // A mapped value cannot be turned back into a backing element, so set and add both
                // throw.
                throw new UnsupportedOperationException();
            }

            @Override
            public void add(Object element) {
                throw new UnsupportedOperationException();
            }
        };
    }
}
