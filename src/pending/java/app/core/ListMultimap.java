/*
 * Multimap that stores one collection per key in the given map, with the collections made by the
 * supplier. The map must be empty when passed in.
 */
package app.core;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NavigableMap;
import java.util.SortedMap;

public final class ListMultimap extends MapBackedMultimap implements Serializable {
    public transient int size;
    public final transient Map map;
    public final transient ListSupplier factory;

    public ListMultimap(Map map, ListSupplier listSupplier) {
        if (!map.isEmpty()) {
            // Only an empty map is accepted, so size starts consistent at 0.
            throw new IllegalArgumentException();
        }
        this.map = map;
        this.factory = listSupplier;
    }

    @Override
    public final Map createAsMap() {
        // The view is built once and cached in asMap. NavigableMap is tested before SortedMap
        // because every NavigableMap is also a SortedMap, so the richer view wins.
        Map map = this.asMap;
        if (map == null) {
            Map backing = this.map;
            if (backing instanceof NavigableMap) {
                map = new NavigableAsMap(this, (NavigableMap) backing);
            } else if (backing instanceof SortedMap) {
                map = new SortedAsMap(this, (SortedMap) backing);
            } else {
                map = new AsMapView(this, backing);
            }
            this.asMap = map;
        }
        return map;
    }

    public final void clear() {
        Iterator it = this.map.values().iterator();
        // Every value collection is cleared before the map is emptied and size is reset to 0.
        while (it.hasNext()) {
            ((Collection) it.next()).clear();
        }
        this.map.clear();
        this.size = 0;
    }

    public final Collection createCollection() {
        return (Collection) this.factory.get();
    }
}
