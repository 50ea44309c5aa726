package app.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Kotlin's map builders and {@code plus} under the name some files use.
 */
public final class MapHelpers {
    private MapHelpers() {
    }

    /** A new mutable map of the pairs, in their order; a later pair replaces an earlier one's value. */
    public static LinkedHashMap linkedMapOf(SaveResult... pairs) {
        LinkedHashMap map = new LinkedHashMap();
        for (SaveResult pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }

    /** A map of the pairs, in their order. */
    public static Map mapOf(SaveResult... pairs) {
        return linkedMapOf(pairs);
    }

    /** A new map of the first map's entries, then the second's (which win on equal keys). */
    public static LinkedHashMap plus(Map first, Map second) {
        LinkedHashMap map = new LinkedHashMap(first);
        map.putAll(second);
        return map;
    }
}
