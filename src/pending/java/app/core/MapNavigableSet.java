/*
 * NavigableSet view over the keys of a NavigableMap tied to a MapBasedMultimap. Point lookups
 * (ceiling, floor, higher, lower) delegate to the map's key methods, and every range or descending
 * view wraps the matching map view in a new MapNavigableSet that shares the same multimap.
 * pollFirst and pollLast remove the first or last key through an iterator and return null on an
 * empty set.
 */
package app.core;

import java.util.Iterator;
import java.util.NavigableMap;
import java.util.NavigableSet;
import java.util.SortedMap;
import java.util.SortedSet;

public final class MapNavigableSet extends WrappedSortedSet implements NavigableSet {

    public final MapBasedMultimap backingMap;

    public MapNavigableSet(MapBasedMultimap multimap, NavigableMap map) {
        super(multimap, map);
        this.backingMap = multimap;
    }

    @Override
    public final NavigableMap getMap() {
        // The constructor only accepts a NavigableMap, so the inherited map field can be cast back
        // to one here.
        return (NavigableMap) (SortedMap) map;
    }

    @Override
    public final Object ceiling(Object obj) {
        return getMap().ceilingKey(obj);
    }

    @Override
    public final Iterator descendingIterator() {
        // The descending iterator comes from the reversed view built by descendingSet.
        return ((MapKeySetView2) descendingSet()).iterator();
    }

    @Override
    public final NavigableSet descendingSet() {
        NavigableMap mapDescendingMap = getMap().descendingMap();
        return new MapNavigableSet(this.backingMap, mapDescendingMap);
    }

    @Override
    public final Object floor(Object obj) {
        return getMap().floorKey(obj);
    }

    @Override
    public final SortedSet headSet(Object obj) {
        // The single-argument range methods keep SortedSet rules: headSet excludes its bound,
        // subSet includes its lower and excludes its upper bound, and tailSet includes its bound.
        return headSet(obj, false);
    }

    @Override
    public final Object higher(Object obj) {
        return getMap().higherKey(obj);
    }

    @Override
    public final Object lower(Object obj) {
        return getMap().lowerKey(obj);
    }

    @Override
    public final Object pollFirst() {
        MultiIterator2 it = (MultiIterator2) iterator();
        if (it.hasNext()) {
            Object next = it.next();
            it.remove();
            return next;
        }
        return null;
    }

    @Override
    public final Object pollLast() {
        Iterator itDescendingIterator = descendingIterator();
        if (itDescendingIterator.hasNext()) {
            Object next = itDescendingIterator.next();
            itDescendingIterator.remove();
            return next;
        }
        return null;
    }

    @Override
    public final SortedSet subSet(Object obj, Object obj2) {
        return subSet(obj, true, obj2, false);
    }

    @Override
    public final SortedSet tailSet(Object obj) {
        return tailSet(obj, true);
    }

    @Override
    public final NavigableSet headSet(Object obj, boolean inclusive) {
        NavigableMap mapHeadMap = getMap().headMap(obj, inclusive);
        return new MapNavigableSet(this.backingMap, mapHeadMap);
    }

    @Override
    public final NavigableSet subSet(Object obj, boolean inclusive, Object obj3, boolean inclusive2) {
        NavigableMap mapSubMap = getMap().subMap(obj, inclusive, obj3, inclusive2);
        return new MapNavigableSet(this.backingMap, mapSubMap);
    }

    @Override
    public final NavigableSet tailSet(Object obj, boolean inclusive) {
        NavigableMap mapTailMap = getMap().tailMap(obj, inclusive);
        return new MapNavigableSet(this.backingMap, mapTailMap);
    }
}
