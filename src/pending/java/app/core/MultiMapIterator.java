/*
 * Iterates every value of a MultiValueMap by walking its entry iterator and, within each entry,
 * that key's collection. It starts with an empty iterator, so the first next call loads the first
 * entry. remove deletes through the collection's iterator and keeps the owner's size count in step
 * with the values removed.
 */
package app.core;

import java.util.Objects;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public final class MultiMapIterator implements Iterator {
    public final Iterator entryIterator;
    public final MultiValueMap owner;
    public Collection currentCollection;
    public Object currentKey;
    public Iterator currentIterator;

    public MultiMapIterator(MultiValueMap multiValueMap) {
        this.owner = multiValueMap;
        this.entryIterator = multiValueMap.map.entrySet().iterator();
        this.currentKey = null;
        this.currentCollection = null;
        this.currentIterator = NoElementsIterator.INSTANCE;
    }

    @Override
    public final boolean hasNext() {
        // Reports more elements while entries remain, which assumes the map holds no empty
        // collections.
        return this.entryIterator.hasNext() || this.currentIterator.hasNext();
    }

    @Override
    public final Object next() {
        if (!this.currentIterator.hasNext()) {
            // Moves to the next key's collection only when the current one is exhausted;
            // currentKey and currentCollection follow it.
            Map.Entry entry = (Map.Entry) this.entryIterator.next();
            this.currentKey = entry.getKey();
            Collection collection = (Collection) entry.getValue();
            this.currentCollection = collection;
            this.currentIterator = collection.iterator();
        }
        return this.currentIterator.next();
    }

    @Override
    public final void remove() {
        // Must follow a next call. Before the first next, currentCollection is null and
        // requireNonNull throws.
        this.currentIterator.remove();
        Collection collection = this.currentCollection;
        Objects.requireNonNull(collection);
        if (collection.isEmpty()) {
            // A key whose collection becomes empty is removed from the map, which keeps the
            // assumption behind hasNext true.
            this.entryIterator.remove();
        }
        this.owner.size--;
    }
}
