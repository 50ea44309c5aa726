/*
 * Map view over a delegate that hides a null key from the reading methods. containsKey, get, size
 * and isEmpty leave out a null-key entry, and entrySet and keySet pass through
 * CollectionViews.transform. Writes go straight to the delegate without filtering, as do values
 * and toString.
 */
package app.core;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public final class NullKeyHidingMap implements Map {
    /**
     * Kept by reference: every write lands in this map, and changes made to it elsewhere show
     * through the wrapper.
     */
    public final Map delegate;

    public NullKeyHidingMap(Map map) {
        this.delegate = map;
    }

    @Override // java.util.Map
    public void clear() {
        this.delegate.clear();
    }

    @Override // java.util.Map
    public boolean containsKey(Object key) {
        // A null key always reports false, even when the delegate holds one.
        return key != null && this.delegate.containsKey(key);
    }

    @Override // java.util.Map
    public boolean containsValue(Object value) {
        // Linear scan over the entry view rather than the delegate, so it looks only at entries
        // that view exposes. A null value matches entries whose value is null.
        for (Object item : entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            if (value == null) {
                if (entry.getValue() == null) {
                    return true;
                }
            } else if (value.equals(entry.getValue())) {
                return true;
            }
        }
        return false;
    }

    @Override // java.util.Map
    public Set entrySet() {
        return CollectionViews.transform(this.delegate.entrySet(), new EntryMapper(0));
    }

    @Override // java.util.Map
    public boolean equals(Object other) {
        // A null argument returns false without calling equalsMap.
        return other != null && CollectionViews.equalsMap(this, other);
    }

    @Override // java.util.Map
    public Object get(Object key) {
        if (key == null) {
            return null;
        }
        return this.delegate.get(key);
    }

    @Override // java.util.Map
    public int hashCode() {
        // Hashes the entry view, which keeps it consistent with the view that equals and
        // containsValue read.
        return CollectionViews.hashOf(entrySet());
    }

    @Override // java.util.Map
    public boolean isEmpty() {
        // A delegate holding only a null key counts as empty; for example, {null=1} gives true
        // here and 0 from size.
        return this.delegate.isEmpty() || (this.delegate.size() == 1 && this.delegate.containsKey(null));
    }

    @Override // java.util.Map
    public Set keySet() {
        return CollectionViews.transform(this.delegate.keySet(), new EntryMapper(1));
    }

    @Override // java.util.Map
    public Object put(Object key, Object value) {
        // A null key is stored as given, but get and containsKey will then report it as absent.
        return this.delegate.put(key, value);
    }

    @Override // java.util.Map
    public void putAll(Map from) {
        this.delegate.putAll(from);
    }

    @Override // java.util.Map
    public Object remove(Object key) {
        return this.delegate.remove(key);
    }

    @Override // java.util.Map
    public int size() {
        // For example, {null=a, k=b} gives 1.
        return this.delegate.size() - (this.delegate.containsKey(null) ? 1 : 0);
    }

    @Override
    public String toString() {
        return this.delegate.toString();
    }

    @Override // java.util.Map
    public Collection values() {
        // Comes straight from the delegate, so a value stored under a null key is included.
        return this.delegate.values();
    }
}
