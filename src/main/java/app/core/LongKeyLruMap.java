/*
 * Keeps a bounded cache of Impression values keyed by Long, dropping the least recently accessed
 * entry once more than 500 are held. Lookups and removals check the argument types first, so a
 * mismatched key or value reports absent instead of reaching LinkedHashMap. Writes such as put,
 * merge, compute and replace pass straight to the superclass without type checks.
 */
package app.core;

import java.util.Map;

import java.util.LinkedHashMap;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/** LRU map in access order, holding at most 500 Impression entries keyed by Long. */
public final class LongKeyLruMap extends LinkedHashMap implements Map {

    public LongKeyLruMap() {
        // Passing true selects access order, so reading or writing an entry moves it to the end
        // and the eldest entry is the least recently used one; 32 is only the initial capacity.
        super(32, 0.75F, true);
    }

    /**
     * This and the other default-style methods delegate to the map's own (LinkedHashMap) bodies.
     */
    @Override
    public final Object compute(Object key, BiFunction function) {
        return super.compute(key, function);
    }

    @Override
    public final Object computeIfAbsent(Object key, Function function) {
        return super.computeIfAbsent(key, function);
    }

    @Override
    public final Object computeIfPresent(Object key, BiFunction function) {
        return super.computeIfPresent(key, function);
    }

    @Override
    public final boolean containsKey(Object obj) {
        // Any non-Long key, including null, answers false without a lookup.
        if ((obj instanceof Long)) {
            return super.containsKey(obj);
        }
        return false;
    }

    @Override
    public final boolean containsValue(Object obj) {
        // Values that are not Impression instances, null included, answer false without scanning.
        if ((obj instanceof Impression)) {
            return super.containsValue(obj);
        }
        return false;
    }

    @Override
    public final void forEach(BiConsumer consumer) {
        super.forEach(consumer);
    }

    @Override
    public final Object get(Object obj) {
        if ((obj instanceof Long)) {
            return super.get(obj);
        }
        return null;
    }

    @Override
    public final Object getOrDefault(Object key, Object defaultValue) {
        // A non-Long key returns defaultValue at once, without touching the map.
        if (!(key instanceof Long)) {
            return defaultValue;
        }
        return super.getOrDefault(key, defaultValue);
    }

    @Override
    public final Object merge(Object key, Object value, BiFunction function) {
        return super.merge(key, value, function);
    }

    @Override
    public final Object putIfAbsent(Object key, Object value) {
        return super.putIfAbsent(key, value);
    }

    @Override
    public final Object remove(Object obj) {
        if ((obj instanceof Long)) {
            return super.remove(obj);
        }
        return null;
    }

    @Override
    public final boolean removeEldestEntry(java.util.Map.Entry entry) {
        // LinkedHashMap asks this after each insertion. When the size reaches 501, the eldest
        // entry is dropped, bringing the size back to 500. Example: with 500 entries, putting key
        // 7L makes 501, so the least recently accessed key is evicted.
        return super.size() > 500;
    }

    @Override
    public final Object replace(Object key, Object value) {
        return super.replace(key, value);
    }

    @Override
    public final void replaceAll(BiFunction function) {
        super.replaceAll(function);
    }

    @Override
    public final boolean replace(Object key, Object oldValue, Object newValue) {
        return super.replace(key, oldValue, newValue);
    }

    @Override
    public final boolean remove(Object key, Object value) {
        // Both the key type and the value type must match; otherwise nothing is removed and false
        // is returned.
        if ((key instanceof Long) && (value instanceof Impression)) {
            return super.remove(key, value);
        }
        return false;
    }
}
