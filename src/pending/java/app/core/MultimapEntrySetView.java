/*
 * Entry-set view over an AsMapView of a multimap, where each entry is a key with its collection of
 * values. Lookups and size read the view's backingMap. Removing an entry empties that key's
 * collection and lowers the owner's totalSize. Bulk removal and retention fall back to per-entry
 * work when the superclass throws UnsupportedOperationException.
 */
package app.core;

import java.util.Objects;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public final class MultimapEntrySetView extends AbstractSetView {
    public final AsMapView map;

    public MultimapEntrySetView(AsMapView asMapView) {
        super();
        this.map = asMapView;
    }

    @Override
    public final void clear() {
        this.map.clear();
    }

    @Override
    public final boolean contains(Object obj) {
        // Any ClassCastException or NullPointerException from the lookup is reported as not
        // contained.
        Collection collection = this.map.backingMap.entrySet();
        collection.getClass();
        try {
            return collection.contains(obj);
        } catch (ClassCastException | NullPointerException e) {
            return false;
        }
    }

    @Override
    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        return new MultiIterator2(this.map);
    }

    @Override
    public final boolean remove(Object obj) {
        if (!contains(obj)) {
            return false;
        }
        Map.Entry entry = (Map.Entry) obj;
        Objects.requireNonNull(entry);
        MapMultimapBase owner = this.map.owner;
        Object key = entry.getKey();
        Map ownerMap = owner.map;
        ownerMap.getClass();
        Object removed = null;
        try {
            removed = ownerMap.remove(key);
        } catch (ClassCastException | NullPointerException e) {
            // a key the backing map cannot hold has nothing to remove
        }
        Collection values = (Collection) removed;
        if (values != null) {
            // The size is read before clear() empties the collection; a key holding 3 values
            // lowers totalSize by 3.
            int size = values.size();
            values.clear();
            owner.totalSize -= size;
        }
        // Returns true once contains matched, even if the owner map yielded no collection.
        return true;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        try {
            collection.getClass();
            return super.removeAll(collection);
        } catch (UnsupportedOperationException e) {
            // The fallback removes one element at a time and reports whether any removal happened.
            Iterator it = collection.iterator();
            boolean removedAny = false;
            while (it.hasNext()) {
                removedAny |= remove(it.next());
            }
            return removedAny;
        }
    }

    @Override
    public final boolean retainAll(Collection collection) {
        try {
            collection.getClass();
            return super.retainAll(collection);
        } catch (UnsupportedOperationException e) {
            int size = collection.size();
            // Keys of the contained entries are collected, then retained on the key set, so each
            // key whose entry is absent from the collection is dropped.
            HashSet keys = new HashSet<>(BaseModel.capacityFor(size));
            for (Object obj : collection) {
                if (contains(obj) && (obj instanceof Map.Entry)) {
                    keys.add(((Map.Entry) obj).getKey());
                }
            }
            return this.map.keySet().retainAll(keys);
        }
    }

    @Override
    public final int size() {
        // Counts keys, not values: two keys holding five values in all give 2.
        return this.map.backingMap.size();
    }
}
