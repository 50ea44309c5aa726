/*
 * Walks a CompactHashMap by position and returns itself as the Map.Entry for every step, so one
 * entry view follows the current index. next() advances index and marks the entry valid. getKey,
 * getValue, setValue, equals and hashCode then read or write the map at that index, and they throw
 * while no entry is valid. remove() deletes through removeAt and moves index and end back
 * together.
 */
package app.core;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public final class ArrayMapEntryIterator implements Iterator, Map.Entry {
    /**
     * Last index to visit: size minus one at construction, lowered by one on each remove. A map of
     * size 3 starts at 2.
     */
    public int end;
    public boolean entryValid;
    /**
     * Starts one before the first slot, so with end 2, next() yields 0, 1 and 2, and then hasNext
     * is false.
     */
    public int index = -1;
    public final CompactHashMap map;

    public ArrayMapEntryIterator(CompactHashMap compactHashMap) {
        this.map = compactHashMap;
        this.end = compactHashMap.size - 1;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this.entryValid) {
            if (obj instanceof Map.Entry) {
                Map.Entry entry = (Map.Entry) obj;
                Object key = entry.getKey();
                int current = this.index;
                CompactHashMap backing = this.map;
                // True only for another Map.Entry whose key and value match, through
                // UtilsKt.areEqual, the map's key and value at this index.
                if (UtilsKt.areEqual(key, backing.keyAt(current)) && UtilsKt.areEqual(entry.getValue(), backing.valueAt(this.index))) {
                    return true;
                }
            }
            return false;
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    @Override
    public final Object getKey() {
        if (this.entryValid) {
            return this.map.keyAt(this.index);
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    @Override
    public final Object getValue() {
        if (this.entryValid) {
            return this.map.valueAt(this.index);
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    @Override
    public final boolean hasNext() {
        if (this.index < this.end) {
            return true;
        }
        return false;
    }

    /**
     * Key hash XOR value hash, with null counting as 0. This is the shape Map.Entry defines.
     */
    @Override
    public final int hashCode() {
        if (this.entryValid) {
            Object key = getKey();
            int valueHash = 0;
            int hashCode = key != null ? key.hashCode() : 0;
            Object value = getValue();
            if (value != null) {
                valueHash = value.hashCode();
            }
            return hashCode ^ valueHash;
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    @Override
    public final Object next() {
        if (hasNext()) {
            int nextIndex = this.index + 1;
            this.index = nextIndex;
            this.entryValid = true;
            return this;
        }
        throw new NoSuchElementException();
    }

    @Override
    public final void remove() {
        if (this.entryValid) {
            // Removing at index 1 of a 3-entry walk leaves index 0 and end 1. The following next()
            // reads position 1 again, and hasNext stops after it.
            this.map.removeAt(this.index);
            this.index--;
            this.end--;
            this.entryValid = false;
            return;
        }
        throw new IllegalStateException();
    }

    @Override
    public final Object setValue(Object obj) {
        if (this.entryValid) {
            return this.map.setValueAt(this.index, obj);
        }
        throw new IllegalStateException("This container does not support retaining Map.Entry objects");
    }

    @Override
    public final String toString() {
        return getKey() + "=" + getValue();
    }
}
