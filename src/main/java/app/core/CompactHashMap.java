/*
 * Entries live in two parallel arrays that are searched one slot at a time, so each lookup, put
 * and remove walks up to size slots. Insertion order holds because new keys go at the end and
 * removals shift later slots down. Every map method goes through indexOf, and the entry-set view's
 * size reads the live count.
 */
package app.core;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * A map kept in two arrays, keys and values side by side in insertion order, for the few entries
 * of request options and transformations. Slots are reached by index (keyAt, valueAt, setValueAt,
 * removeAt); indexOf is negative for an absent key.
 */
public class CompactHashMap extends AbstractMap {
    /**
     * Capacity starts at four. Only the first size slots hold entries; the slots from size onward
     * stay null because put writes only at size and removeAt and clear null what they vacate.
     */
    public Object[] keys = new Object[4];
    public Object[] values = new Object[4];
    public int size;

    /**
     * Null-aware equality lets a null key be stored and found like any other. The first match is
     * the only one, since put never adds a key that is already present.
     */
    public final int indexOf(Object key) {
        for (int i = 0; i < this.size; i++) {
            Object k = this.keys[i];
            if (k == null ? key == null : k.equals(key)) {
                return i;
            }
        }
        return -1;
    }

    public final Object keyAt(int index) {
        return this.keys[index];
    }

    public final Object valueAt(int index) {
        return this.values[index];
    }

    /**
     * The value is replaced in place, so the entry keeps its position in insertion order.
     */
    public Object setValueAt(int index, Object value) {
        Object old = this.values[index];
        this.values[index] = value;
        return old;
    }

    /**
     * Removes the slot; the slots after it move down by one.
     */
    public Object removeAt(int index) {
        Object old = this.values[index];
        // This is the number of slots after index. With size 5 and index 1, slots 2 to 4 (three of
        // them) move down to 1 to 3.
        int tail = this.size - index - 1;
        if (tail > 0) {
            System.arraycopy(this.keys, index + 1, this.keys, index, tail);
            System.arraycopy(this.values, index + 1, this.values, index, tail);
        }
        this.size--;
        // Nulls the last slot, which is now unused, so the removed key and value are not held by
        // the arrays.
        this.keys[this.size] = null;
        this.values[this.size] = null;
        return old;
    }

    @Override
    public Object put(Object key, Object value) {
        int index = indexOf(key);
        if (index >= 0) {
            return setValueAt(index, value);
        }
        // Full arrays double in length: the fifth distinct key grows the capacity from 4 to 8.
        if (this.size == this.keys.length) {
            this.keys = Arrays.copyOf(this.keys, this.size * 2);
            this.values = Arrays.copyOf(this.values, this.size * 2);
        }
        this.keys[this.size] = key;
        this.values[this.size] = value;
        this.size++;
        return null;
    }

    /**
     * Reads the other map's arrays directly up to its size. Keys already present get the new value
     * without moving.
     */
    public void putAllFrom(CachedHashMap other) {
        for (int i = 0; i < other.size; i++) {
            put(other.keys[i], other.values[i]);
        }
    }

    @Override
    public final Object get(Object key) {
        int index = indexOf(key);
        // A null result cannot tell an absent key from a key mapped to null; containsKey tells
        // them apart.
        return index >= 0 ? this.values[index] : null;
    }

    @Override
    public final boolean containsKey(Object key) {
        return indexOf(key) >= 0;
    }

    @Override
    public final Object remove(Object key) {
        int index = indexOf(key);
        return index >= 0 ? removeAt(index) : null;
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public final boolean isEmpty() {
        return this.size == 0;
    }

    @Override
    public void clear() {
        // Only the used slots need clearing because the rest are already null. Capacity is not
        // reduced.
        Arrays.fill(this.keys, 0, this.size, null);
        Arrays.fill(this.values, 0, this.size, null);
        this.size = 0;
    }

    public final boolean containsAllKeys(Collection collection) {
        for (Object key : collection) {
            if (!containsKey(key)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True if any of the keys was there.
     */
    public final boolean removeAllKeys(Collection collection) {
        // Any removal shows as a change in size. A key repeated in the collection does no harm,
        // because its second remove finds nothing.
        int before = this.size;
        for (Object key : collection) {
            remove(key);
        }
        return before != this.size;
    }

    @Override
    public final Set keySet() {
        return new MapKeySetView(this);
    }

    @Override
    public final Set entrySet() {
        return new AbstractSet() {
            @Override
            public Iterator iterator() {
                return new ArrayMapEntryIterator(CompactHashMap.this);
            }

            @Override
            public int size() {
                // Size is read on each call, so the view follows later changes to the map.
                return CompactHashMap.this.size;
            }
        };
    }
}
