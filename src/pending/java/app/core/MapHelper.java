package app.core;

import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Kotlin's {@code mapOf} and {@code getValue} under the name some files use.
 */
public final class MapHelper {
    private MapHelper() {
    }

    /** A map of the pairs, in their order. */
    public static Map mapOf(SaveResult... pairs) {
        return MapHelpers.linkedMapOf(pairs);
    }

    /** The value stored under the key; throws when the map has no such key. */
    public static Object getValue(Map map, Object key) {
        Object value = map.get(key);
        if (value == null && !map.containsKey(key)) {
            throw new NoSuchElementException("Key " + key + " is missing in the map.");
        }
        return value;
    }
}
