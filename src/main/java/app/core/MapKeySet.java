/*
 * Exposes the keys of a CompactHashMap as a live Collection. Lookups go through the map's indexOf
 * and keyAt, and removals go through removeAt, so a change on either side shows on the other.
 * Adding is refused with UnsupportedOperationException. Iteration, toArray and the bulk removals
 * all walk keys by index from 0 to size minus 1.
 */
package app.core;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

public final class MapKeySet implements Collection
{
    public final CompactHashMap map;
    
    @Override
    public final boolean add(final Object o) {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public final boolean addAll(final Collection collection) {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public final void clear() {
        this.map.clear();
    }
    
    @Override
    public final boolean contains(final Object o) {
        return this.map.indexOf(o) >= 0;
    }
    
    @Override
    public final boolean containsAll(final Collection collection) {
        // Stops at the first missing element; an empty collection gives true.
        for (final Object next : collection) {
            if (!this.contains(next)) {
                return false;
            }
        }
        return true;
    }
    
    @Override
    public final boolean isEmpty() {
        return this.map.isEmpty();
    }
    
    @Override
    public final Iterator iterator() {
        return new IndexedIterator(this.map, 1);
    }
    
    @Override
    public final boolean remove(final Object o) {
        final CompactHashMap map = this.map;
        final int index = map.indexOf(o);
        if (index >= 0) {
            map.removeAt(index);
            return true;
        }
        return false;
    }
    
    @Override
    public final boolean removeAll(final Collection collection) {
        final CompactHashMap map = this.map;
        int i = map.size;
        boolean b = false;
        // After a removal, j and i both step back, so the same slot is read again and the bound
        // follows the shorter map. For keys a, b, c and the collection {a}, slot 0 is removed and
        // then read again, with i now 2.
        for (int j = 0; j < i; ++j) {
            if (collection.contains(map.keyAt(j))) {
                map.removeAt(j);
                --j;
                --i;
                b = true;
            }
        }
        return b;
    }
    
    @Override
    public final boolean retainAll(final Collection collection) {
        final CompactHashMap map = this.map;
        int i = map.size;
        boolean b = false;
        // Uses the same stepping as removeAll but keeps only keys the collection contains; returns
        // true if any key was removed.
        for (int j = 0; j < i; ++j) {
            if (!collection.contains(map.keyAt(j))) {
                map.removeAt(j);
                --j;
                --i;
                b = true;
            }
        }
        return b;
    }
    
    @Override
    public final int size() {
        return this.map.size;
    }
    
    @Override
    public final Object[] toArray() {
        final CompactHashMap map = this.map;
        final int size = map.size;
        final Object[] array = new Object[size];
        for (int i = 0; i < size; ++i) {
            array[i] = map.keyAt(i);
        }
        return array;
    }
    
    @Override
    public final Object[] toArray(final Object[] array) {
        final CompactHashMap map = this.map;
        final int size = map.size;
        Object[] array2;
        // An array that is too small is replaced by a new one of the same component type, so a
        // String[] of length 0 yields a String[] of the map's size.
        if (array.length < size) {
            array2 = (Object[])Array.newInstance(array.getClass().getComponentType(), size);
        }
        else {
            array2 = array;
        }
        for (int i = 0; i < size; ++i) {
            array2[i] = map.keyAt(i);
        }
        // A larger array gets null just past the last key: with length 5 and three keys, slot 3
        // becomes null and slot 4 is left as it was.
        if (array2.length > size) {
            array2[size] = null;
        }
        return array2;
    }
    
    public MapKeySet(final CompactHashMap map) {
        this.map = map;
    }
}
