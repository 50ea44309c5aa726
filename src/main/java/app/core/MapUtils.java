/*
 * Map helpers that build insertion-ordered maps from SaveResult pairs, using first as key and
 * second as value, merge maps and look up keys strictly. Builders presize via hashMapCapacity, and
 * empty or single-pair inputs to mapOfPairsOrEmpty and toMap get shared empty or singleton maps
 * instead.
 */
package app.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public abstract class MapUtils extends AppContextHolder {
    public static final Object getOrFail(Map map, Object key) {
        UtilsKt.checkParameterIsNotNull("<this>", map);
        Object value = map.get(key);
        // A null value counts as found when the key is present; only an absent key throws.
        if (value == null && !map.containsKey(key)) {
            throw new NoSuchElementException("Key " + key + " is missing in the map.");
        }
        return value;
    }

    public static final LinkedHashMap mapOfPairs(SaveResult... pairs) {
        LinkedHashMap linkedHashMap = new LinkedHashMap(AppContextHolder.hashMapCapacity(pairs.length));
        putPairs(linkedHashMap, pairs);
        return linkedHashMap;
    }

    public static final Map mapOfPairsOrEmpty(SaveResult... pairs) {
        if (pairs.length <= 0) {
            return EmptyMaps.INSTANCE;
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap(AppContextHolder.hashMapCapacity(pairs.length));
        putPairs(linkedHashMap, pairs);
        return linkedHashMap;
    }

    public static final LinkedHashMap linkedMapOfPairs(SaveResult... pairs) {
        LinkedHashMap linkedHashMap = new LinkedHashMap(AppContextHolder.hashMapCapacity(pairs.length));
        putPairs(linkedHashMap, pairs);
        return linkedHashMap;
    }

    public static final LinkedHashMap plusMap(Map map, Map other) {
        UtilsKt.checkParameterIsNotNull("<this>", map);
        UtilsKt.checkParameterIsNotNull("map", other);
        // Entries of other override same-keyed entries of map, while map's key order comes first.
        LinkedHashMap linkedHashMap = new LinkedHashMap(map);
        linkedHashMap.putAll(other);
        return linkedHashMap;
    }

    public static final void putPairs(LinkedHashMap linkedHashMap, SaveResult[] pairs) {
        for (SaveResult pair : pairs) {
            // A later pair with an existing key replaces the value but keeps the key's first
            // position, as LinkedHashMap does.
            linkedHashMap.put(pair.first, pair.second);
        }
    }

    public static final Map toMap(ArrayList arrayList) {
        int size = arrayList.size();
        // Zero pairs give the shared empty map, one gives a singleton map, and more give a
        // LinkedHashMap.
        if (size == 0) {
            return EmptyMaps.INSTANCE;
        }
        if (size != 1) {
            Map map = new LinkedHashMap(AppContextHolder.hashMapCapacity(arrayList.size()));
            int count = arrayList.size();
            int index = 0;
            while (index < count) {
                Object item = arrayList.get(index);
                index++;
                SaveResult pair = (SaveResult) item;
                map.put(pair.first, pair.second);
            }
            return map;
        }
        return AppContextHolder.toSingletonMap((SaveResult) arrayList.get(0));
    }
}
