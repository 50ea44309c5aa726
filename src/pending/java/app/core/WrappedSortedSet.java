/*
 * Presents a SortedMap's keys as a SortedSet. Ordering queries are answered by the map, and each
 * head, sub or tail view is wrapped in a new instance tied to the same owner.
 */
package app.core;

import java.util.Comparator;
import java.util.SortedMap;
import java.util.SortedSet;

public class WrappedSortedSet extends MapBackedKeySet implements SortedSet {
    public final BulkRemovableSet owner;

    public WrappedSortedSet(BulkRemovableSet bulkRemovableSet, SortedMap sortedMap) {
        super(bulkRemovableSet, sortedMap);
        this.owner = bulkRemovableSet;
    }

    /**
     * The cast relies on the superclass storing the SortedMap passed to the constructor.
     */
    public SortedMap getMap() {
        return (SortedMap) map;
    }

    @Override
    public final Comparator comparator() {
        return getMap().comparator();
    }

    @Override
    public final Object first() {
        // Follows SortedMap.firstKey, which throws NoSuchElementException on an empty map; last()
        // behaves the same way.
        return getMap().firstKey();
    }

    @Override
    public SortedSet headSet(Object obj) {
        SortedMap sortedMapHead = getMap().headMap(obj);
        // The view stays backed by the original map, so changes made through either one show in
        // both.
        return new WrappedSortedSet(this.owner, sortedMapHead);
    }

    @Override
    public final Object last() {
        return getMap().lastKey();
    }

    @Override
    public SortedSet subSet(Object obj, Object obj2) {
        SortedMap sortedMapSub = getMap().subMap(obj, obj2);
        return new WrappedSortedSet(this.owner, sortedMapSub);
    }

    @Override
    public SortedSet tailSet(Object obj) {
        SortedMap sortedMapTail = getMap().tailMap(obj);
        return new WrappedSortedSet(this.owner, sortedMapTail);
    }
}
