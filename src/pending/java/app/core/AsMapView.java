/*
 * Presents a list multimap as a Map from each key to its list of values. It reads through
 * backingMap and reports changes back to the owning BackedListMultimap. Lookups and entries wrap
 * each stored list in a KeyedList, or in a RandomAccessList for RandomAccess lists, bound to the
 * owner and the key. Entry-set and values views are created lazily and cached here, while the
 * key-set view is cached on the owner. Removing a key returns a copy of its values and subtracts
 * their count from owner.totalSize.
 */
package app.core;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.RandomAccess;
import java.util.Set;
import java.util.SortedMap;

public class AsMapView extends AbstractMap {
    public transient MultimapEntrySetView entrySetCache;
    public transient AsMapValues valuesCache;
    public final BackedListMultimap owner;
    public final transient Map backingMap;

    public AsMapView(BackedListMultimap owner, Map backingMap) {
        this.owner = owner;
        this.backingMap = backingMap;
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final Set entrySet() {
        MultimapEntrySetView entrySet = this.entrySetCache;
        if (entrySet != null) {
            return entrySet;
        }
        MultimapEntrySetView multimapEntrySetView = new MultimapEntrySetView(this);
        this.entrySetCache = multimapEntrySetView;
        return multimapEntrySetView;
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final void clear() {
        // When this view covers the owner's whole map, clearing goes through clearAll; otherwise
        // each entry is removed through MultiIterator2's remove.
        if (this.backingMap == this.owner.map) {
            this.owner.clearAll();
            return;
        }
        MultiIterator2 entryIterator = new MultiIterator2(this);
        while (entryIterator.hasNext()) {
            entryIterator.next();
            entryIterator.remove();
        }
    }

    @Override // java.util.AbstractMap
    public final boolean containsKey(Object key) {
        Map backingMap = this.backingMap;
        Objects.requireNonNull(backingMap);
        // Keys that the backing map rejects with ClassCastException or NullPointerException count
        // as absent instead of throwing.
        try {
            return backingMap.containsKey(key);
        } catch (ClassCastException | NullPointerException e) {
            return false;
        }
    }

    @Override // java.util.AbstractMap, java.util.Map
    public Set keySet() {
        BackedListMultimap owner = this.owner;
        Set keySet = owner.keySetCache;
        if (keySet == null) {
            Map map = owner.map;
            KeySetView view;
            // NavigableMap is checked before SortedMap because every NavigableMap is also a
            // SortedMap, so the most specific key-set view wins.
            if (map instanceof NavigableMap) {
                view = new NavigableKeySetView(owner, (NavigableMap) map);
            } else if (map instanceof SortedMap) {
                view = new SortedKeySetView(owner, (SortedMap) map);
            } else {
                view = new KeySetView(owner, map);
            }
            owner.keySetCache = view;
            return view;
        }
        return keySet;
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final int size() {
        return this.backingMap.size();
    }

    public final KeyValueEntry wrapEntry(Map.Entry entry) {
        Object key = entry.getKey();
        List value = (List) (Collection) entry.getValue();
        BackedListMultimap listMultimap = this.owner;
        KeyedList wrapped;
        // Lists that implement RandomAccess are wrapped as RandomAccessList and all others as
        // KeyedList, with the same owner and key.
        if (value instanceof RandomAccess) {
            wrapped = new RandomAccessList(listMultimap, key, value, null);
        } else {
            wrapped = new KeyedList(listMultimap, key, value, null);
        }
        return new KeyValueEntry(key, wrapped);
    }

    @Override // java.util.AbstractMap
    public final boolean equals(Object object) {
        // Equality and hashing both delegate to the backing map, so this view equals any map
        // holding the same key-to-collection pairs.
        return this == object || this.backingMap.equals(object);
    }

    @Override // java.util.AbstractMap
    public final Object get(Object key) {
        Map backingMap = this.backingMap;
        Objects.requireNonNull(backingMap);
        Object value = null;
        try {
            value = backingMap.get(key);
        } catch (ClassCastException | NullPointerException e) {
            // unsupported key: treated as absent
        }
        // A missing key, or an unsupported key caught above, returns null rather than an empty
        // list.
        Collection safeGet = (Collection) value;
        if (safeGet == null) {
            return null;
        }
        List list = (List) safeGet;
        BackedListMultimap listMultimap = this.owner;
        if (list instanceof RandomAccess) {
            return new RandomAccessList(listMultimap, key, list, null);
        }
        return new KeyedList(listMultimap, key, list, null);
    }

    @Override // java.util.AbstractMap
    public final int hashCode() {
        return this.backingMap.hashCode();
    }

    @Override // java.util.AbstractMap
    public final Object remove(Object key) {
        Collection collection = (Collection) this.backingMap.remove(key);
        if (collection == null) {
            return null;
        }
        BackedListMultimap listMultimap = this.owner;
        // The removed values are copied into a new collection from the owner before the original
        // is cleared, so the caller keeps them; removing a key with 3 values, for example, lowers
        // totalSize by 3.
        Collection copy = listMultimap.createCollection();
        copy.addAll(collection);
        listMultimap.totalSize -= collection.size();
        collection.clear();
        return copy;
    }

    @Override // java.util.AbstractMap
    public final String toString() {
        return this.backingMap.toString();
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final Collection values() {
        AsMapValues vs = this.valuesCache;
        if (vs != null) {
            return vs;
        }
        AsMapValues asMapValues = new AsMapValues(this);
        this.valuesCache = asMapValues;
        return asMapValues;
    }
}
