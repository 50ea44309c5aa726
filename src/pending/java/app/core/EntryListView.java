/*
 * Reads pairs from the backing set's flat entries array, where pair i occupies slots 2i and 2i+1.
 * The size follows the set's count, and each get builds a new immutable entry, so nothing is
 * copied up front.
 */
package app.core;

import java.util.AbstractMap;

/** List view over an ImmutableEntrySet exposing entries as (K,V) pairs. */
public final class EntryListView extends ImmutableList {
    public final ImmutableEntrySet backingArray;

    public EntryListView(ImmutableEntrySet backingArray) {
        this.backingArray = backingArray;
    }

    @Override
    public final boolean isPartialView() {
        return true;
    }

    @Override
    public final Object get(int index) {
        // The index is checked against count before the array is read, so slots beyond the live
        // pairs are not reached through get.
        BaseModel.checkElementIndex(index, this.backingArray.count);
        // Example: index 3 reads the key at entries[6] and the value at entries[7]; the getClass()
        // calls fail at once on a null slot.
        Object k = this.backingArray.entries[(index * 2) + 0];
        k.getClass();
        Object v = this.backingArray.entries[(index * 2) + 1];
        v.getClass();
        return new AbstractMap.SimpleImmutableEntry<>(k, v);
    }

    @Override
    public final int size() {
        return this.backingArray.count;
    }
}
