/*
 * Presents the keys of a CompactHashMap as a Set backed by the map itself, so reads reflect the
 * map's current contents, and removals, including clear, change the map. Adding is not supported
 * and throws UnsupportedOperationException. Bulk operations either delegate to the map's key
 * helpers or walk the keys by index through keyAt, with the count read from the map's size field.
 */
package app.core;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class MapKeySetView implements Set {
    public final CompactHashMap map;

    public MapKeySetView(CompactHashMap compactHashMap) {
        this.map = compactHashMap;
    }

    @Override // java.util.Set, java.util.Collection
    public final boolean add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.Set, java.util.Collection
    public final boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.Set, java.util.Collection
    public final void clear() {
        // Empties the backing map, entries and all, not just this view.
        this.map.clear();
    }

    @Override // java.util.Set, java.util.Collection
    public final boolean contains(Object obj) {
        return this.map.containsKey(obj);
    }

    @Override // java.util.Set, java.util.Collection
    public final boolean containsAll(Collection collection) {
        return this.map.containsAllKeys(collection);
    }

    @Override // java.util.Set, java.util.Collection
    public final boolean equals(Object obj) {
        CompactHashMap compactHashMap = this.map;
        if (this == obj) {
            return true;
        }
        // Equal to any Set of the same size whose elements are all keys here; a
        // NullPointerException or ClassCastException raised while checking counts as not equal.
        if (obj instanceof Set) {
            Set set = (Set) obj;
            try {
                if (compactHashMap.size == set.size()) {
                    if (compactHashMap.containsAllKeys(set)) {
                        return true;
                    }
                    return false;
                }
                return false;
            } catch (NullPointerException | ClassCastException unused) {
                return false;
            }
        }
        return false;
    }

    @Override // java.util.Set, java.util.Collection
    public final int hashCode() {
        CompactHashMap arrayMap = this.map;
        int i = arrayMap.size;
        int i2 = i - 1;
        Object key = null;
        int i3 = 0;
        // The result is the sum of the key hash codes, null counting as 0, as the Set contract
        // requires, so it matches other Set implementations holding the same keys.
        for (; i2 >= 0; i2--) {
            key = arrayMap.keyAt(i2);
            i3 += key == null ? 0 : key.hashCode();
        }
        return i3;
    }

    @Override // java.util.Set, java.util.Collection
    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override // java.util.Set, java.util.Collection, java.lang.Iterable
    public final Iterator iterator() {
        return new IndexedIterator(this.map, 0);
    }

    @Override // java.util.Set, java.util.Collection
    public final boolean remove(Object obj) {
        CompactHashMap arrayMap = this.map;
        int index = arrayMap.indexOf(obj);
        // indexOf gives a negative index for an absent key; then nothing changes and false is
        // returned.
        if (index >= 0) {
            arrayMap.removeAt(index);
            return true;
        }
        return false;
    }

    @Override // java.util.Set, java.util.Collection
    public final boolean removeAll(Collection collection) {
        return this.map.removeAllKeys(collection);
    }

    @Override // java.util.Set, java.util.Collection
    public final boolean retainAll(Collection collection) {
        CompactHashMap arrayMap = this.map;
        int i = arrayMap.size;
        int i2 = i - 1;
        Object key = null;
        // Indices are walked downward, so after removeAt(i2) the next index read is i2 - 1, below
        // the removed one.
        for (; i2 >= 0; i2--) {
            key = arrayMap.keyAt(i2);
            if (!collection.contains(key)) {
                arrayMap.removeAt(i2);
            }
        }
        // True only when the size shrank, i.e. at least one key was removed.
        return i != arrayMap.size;
    }

    @Override // java.util.Set, java.util.Collection
    public final int size() {
        return this.map.size;
    }

    @Override // java.util.Set, java.util.Collection
    public final Object[] toArray() {
        CompactHashMap arrayMap = this.map;
        int i = arrayMap.size;
        Object[] objArr = new Object[i];
        for (int i2 = 0; i2 < i; i2++) {
            objArr[i2] = arrayMap.keyAt(i2);
        }
        return objArr;
    }

    @Override // java.util.Set, java.util.Collection
    public final Object[] toArray(Object[] objArr) {
        Object[] objArr2;
        CompactHashMap arrayMap = this.map;
        int i = arrayMap.size;
        int length = objArr.length;
        // The given array is used when it is large enough; otherwise a new one of the same
        // component type is sized to the key count.
        if (length < i) {
            objArr2 = (Object[]) Array.newInstance(objArr.getClass().getComponentType(), i);
        } else {
            objArr2 = objArr;
        }
        for (int i2 = 0; i2 < i; i2++) {
            objArr2[i2] = arrayMap.keyAt(i2);
        }
        // A longer array gets null right after the last key, e.g. 3 keys into length 5 fill
        // indices 0 to 2 and null index 3, leaving index 4 untouched.
        if (objArr2.length > i) {
            objArr2[i] = null;
        }
        return objArr2;
    }
}
