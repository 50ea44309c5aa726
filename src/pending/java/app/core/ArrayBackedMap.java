/*
 * Map built on SimpleMapBase that adds the java.util.Map views and bulk operations over the base
 * storage. entrySet, keySet and values each create their view on first call and cache it in a
 * field, so later calls return the same object bound to this map. compute, merge, forEach and
 * similar methods use Map's default implementations, which work through this map's own lookup,
 * update and entry methods.
 */
package app.core;


import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

public class ArrayBackedMap extends SimpleMapBase implements Map {
    public MapViewSet entries;
    public MapKeySetView keys;
    public MapKeySet values;

    @Override
    public final Object compute(Object obj, BiFunction biFunction) {
        return Map.super.compute(obj, biFunction);
    }

    @Override
    public final Object computeIfAbsent(Object obj, Function function) {
        return Map.super.computeIfAbsent(obj, function);
    }

    @Override
    public final Object computeIfPresent(Object obj, BiFunction biFunction) {
        return Map.super.computeIfPresent(obj, biFunction);
    }

    @Override
    public final Set entrySet() {
        MapViewSet mapViewSet = this.entries;
        if (mapViewSet != null) {
            return mapViewSet;
        }
        // Mode 2 selects the entry form of MapViewSet.
        MapViewSet mapViewSet2 = new MapViewSet(this, 2);
        this.entries = mapViewSet2;
        return mapViewSet2;
    }

    @Override
    public final void forEach(BiConsumer biConsumer) {
        Map.super.forEach(biConsumer);
    }

    /**
     * Returns true for an empty collection and stops at the first key the base map lacks.
     */
    public final boolean containsAllKeys(Collection keys) {
        Iterator iterator = keys.iterator();
        while (iterator.hasNext()) {
            if (!super.containsKey(iterator.next())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final Set keySet() {
        MapKeySetView keySetView = this.keys;
        if (keySetView == null) {
            MapKeySetView newKeySetView = new MapKeySetView(this);
            this.keys = newKeySetView;
            return newKeySetView;
        }
        return keySetView;
    }

    /**
     * Detects a change by comparing the size before and after, so keys that are absent or repeated
     * count as no change.
     */
    public final boolean removeAllKeys(Collection keys) {
        int oldSize = this.size;
        Iterator iterator = keys.iterator();
        while (iterator.hasNext()) {
            super.remove(iterator.next());
        }
        return oldSize != this.size;
    }

    @Override
    public final Object merge(Object obj, Object obj2, BiFunction biFunction) {
        return Map.super.merge(obj, obj2, biFunction);
    }

    @Override
    public final void putAll(Map map) {
        int oldSize = this.size;
        // Requests capacity for the sum of both sizes before the loop, which counts every incoming
        // key as new even when some already exist.
        ensureCapacity((map.size() + oldSize));
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Object entry = iterator.next();
            put(((Map.Entry) entry).getKey(), ((Map.Entry) entry).getValue());
        }
    }

    @Override
    public final void replaceAll(BiFunction biFunction) {
        Map.super.replaceAll(biFunction);
    }

    @Override
    public final Collection values() {
        MapKeySet valuesView = this.values;
        if (valuesView == null) {
            MapKeySet newValuesView = new MapKeySet(this);
            this.values = newValuesView;
            return newValuesView;
        }
        return valuesView;
    }
}
