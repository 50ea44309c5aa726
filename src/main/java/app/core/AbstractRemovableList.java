/*
 * Adapts AbstractList so that subclasses supply only elementCount and removeAt. The final size and
 * remove(int) delegate to those two, so both APIs reach the same implementation.
 */
package app.core;

import java.util.AbstractList;
import java.util.List;

public abstract class AbstractRemovableList extends AbstractList implements List, IndexedCollection {
    public abstract int elementCount();

    public abstract Object removeAt(int index);

    @Override // java.util.AbstractList, java.util.List
    public final Object remove(int index) {
        return removeAt(index);
    }

    @Override // java.util.AbstractList, java.util.AbstractCollection, java.util.List, java.util.Collection
    public final int size() {
        return elementCount();
    }
}
