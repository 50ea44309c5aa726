/*
 * A read-only Map that keeps keys and values interleaved in one array, with each key at an even
 * index and its value in the next slot. An optional open-addressing hash table of key indexes
 * speeds lookup. The table is a byte[], short[] or int[], and get probes it linearly from the
 * smeared hash until it finds the key or an empty slot. A one-entry map is compared directly.
 * Entry, key and value views are created lazily over the same array and cached. put, putAll, clear
 * and remove(key) throw UnsupportedOperationException; the compute, merge and replace family defer
 * to Map's default methods.
 */
package app.core;

import java.util.Objects;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class ImmutableMap implements Map, Serializable {
    /**
     * Shared empty instance with no table, an empty array and size 0; get returns null for every
     * key because the table is null.
     */
    public static final ImmutableMap EMPTY = new ImmutableMap(null, new Object[0], 0);
    /**
     * The view fields are filled on first request and then reused.
     */
    public transient ImmutableEntrySet entrySetCache;
    public transient ImmutableKeySet keySetCache;
    public transient AlternatingList valuesCache;
    /**
     * A byte[], short[] or int[] of key indexes into alternatingEntries, or null. The element type
     * sets the empty marker that get checks.
     */
    public final transient Object hashTable;
    /**
     * The first 2*size slots are used, each key followed by its value.
     */
    public final transient Object[] alternatingEntries;
    public final transient int size;

    public ImmutableMap(Object hashTable, Object[] alternatingEntries, int size) {
        this.hashTable = hashTable;
        this.alternatingEntries = alternatingEntries;
        this.size = size;
    }

    public static ImmutableMap copyOf(Map map) {
        // An existing ImmutableMap is returned as is rather than copied.
        if ((map instanceof ImmutableMap) && !(map instanceof SortedMap)) {
            ImmutableMap immutableMap = (ImmutableMap) map;
            return immutableMap;
        }
        Set entrySet = map.entrySet();
        // Sizes the builder from the entry count, so it does not grow while copying.
        int capacity = 4;
        if (entrySet != null) {
            capacity = entrySet.size();
        }
        ResponseHolder resourceHolder = new ResponseHolder(capacity);
        if (entrySet != null) {
            // Each entry needs two slots, so the builder's array is grown once up front when it is
            // too small. Example: 5 entries need 10 slots.
            int required = entrySet.size() * 2;
            Object[] data = (Object[]) resourceHolder.data;
            if (required > data.length) {
                resourceHolder.data = Arrays.copyOf(data, ArrayBuilder2.calculateNewCapacity(data.length, required));
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) entrySet) {
            resourceHolder.put(entry.getKey(), entry.getValue());
        }
        return resourceHolder.buildMap();
    }

    @Override // java.util.Map
    public final ImmutableSetBase entrySet() {
        ImmutableEntrySet immutableEntrySet = this.entrySetCache;
        if (immutableEntrySet != null) {
            return immutableEntrySet;
        }
        ImmutableEntrySet createdEntrySet = new ImmutableEntrySet(this, this.alternatingEntries, this.size);
        this.entrySetCache = createdEntrySet;
        return createdEntrySet;
    }

    @Override // java.util.Map
    public final void clear() {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.Map
    public final Object compute(Object obj, BiFunction biFunction) {
        return Map.super.compute(obj, biFunction);
    }

    @Override // java.util.Map
    public final Object computeIfAbsent(Object obj, Function function) {
        return Map.super.computeIfAbsent(obj, function);
    }

    @Override // java.util.Map
    public final Object computeIfPresent(Object obj, BiFunction biFunction) {
        return Map.super.computeIfPresent(obj, biFunction);
    }

    @Override // java.util.Map
    public final boolean containsKey(Object obj) {
        // A key counts as present only when get returns non-null, so a null argument yields false.
        if (get(obj) == null) {
            return false;
        }
        return true;
    }

    @Override // java.util.Map
    public final boolean containsValue(Object obj) {
        // Uses the values view, building and caching it on first use, as values() does.
        int count = this.size;
        Object[] entries = this.alternatingEntries;
        AlternatingList alternatingList = this.valuesCache;
        if (alternatingList == null) {
            alternatingList = new AlternatingList(entries, 1, count);
            this.valuesCache = alternatingList;
        }
        return alternatingList.contains(obj);
    }

    @Override // java.util.Map
    public final boolean equals(Object obj) {
        return CommonUtils.mapsEqual(this, obj);
    }

    @Override // java.util.Map
    public final void forEach(BiConsumer biConsumer) {
        Map.super.forEach(biConsumer);
    }

    @Override // java.util.Map
    public final Object get(Object obj) {
        Object value = null;
        // A null key is never found.
        if (obj != null) {
            Object[] entries = this.alternatingEntries;
            int count = this.size;
            // One-entry map: compares against the single stored key without a table. The stored
            // key and value must be non-null.
            if (count == 1) {
                Object onlyKey = entries[0];
                Objects.requireNonNull(onlyKey);
                if (onlyKey.equals(obj)) {
                    Object onlyValue = entries[1];
                    Objects.requireNonNull(onlyValue);
                    value = onlyValue;
                }
            } else {
                // The hash table holds key indexes into the alternating array, sized by entry count
                Object table = this.hashTable;
                if (table != null) {
                    if (table instanceof byte[]) {
                        byte[] byteTable = (byte[]) table;
                        // The bucket is the smeared hash masked by length-1, which relies on a
                        // power-of-two table length.
                        int mask = byteTable.length - 1;
                        int smearHash = ViewUtils.smearHash(obj.hashCode());
                        while (true) {
                            int bucket = smearHash & mask;
                            // Unsigned read, where 255 marks an empty slot and ends the probe with
                            // no match. Example: a stored byte of -1 reads as 255.
                            int keyIndex = byteTable[bucket] & 255;
                            if (keyIndex != 255) {
                                if (obj.equals(entries[keyIndex])) {
                                    // keyIndex is even, so keyIndex ^ 1 is the next slot, which
                                    // holds the value. Example: a key at 4 has its value at 5.
                                    value = entries[keyIndex ^ 1];
                                    break;
                                }
                                // Collision: the probe moves to the next bucket, and the mask
                                // wraps it back to 0 past the end.
                                smearHash = bucket + 1;
                            } else {
                                break;
                            }
                        }
                    } else if (table instanceof short[]) {
                        // Same probe with unsigned 16-bit indexes, where 65535 marks an empty
                        // slot.
                        short[] shortTable = (short[]) table;
                        int mask = shortTable.length - 1;
                        int smearHash = ViewUtils.smearHash(obj.hashCode());
                        while (true) {
                            int bucket = smearHash & mask;
                            int keyIndex = shortTable[bucket] & 65535;
                            if (keyIndex != 65535) {
                                if (obj.equals(entries[keyIndex])) {
                                    value = entries[keyIndex ^ 1];
                                    break;
                                }
                                smearHash = bucket + 1;
                            } else {
                                break;
                            }
                        }
                    } else {
                        // int[] tables store indexes as they are, with -1 marking an empty slot.
                        int[] intTable = (int[]) table;
                        int mask = intTable.length - 1;
                        int smearHash = ViewUtils.smearHash(obj.hashCode());
                        while (true) {
                            int bucket = smearHash & mask;
                            int keyIndex = intTable[bucket];
                            if (keyIndex != -1) {
                                if (obj.equals(entries[keyIndex])) {
                                    value = entries[keyIndex ^ 1];
                                    break;
                                }
                                smearHash = bucket + 1;
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (value == null) {
            return null;
        }
        return value;
    }

    @Override // java.util.Map
    public final Object getOrDefault(Object obj, Object defaultValue) {
        Object value = get(obj);
        // A null from get is treated as absent, so the default is returned for missing keys and
        // for a null key.
        return value != null ? value : defaultValue;
    }

    @Override // java.util.Map
    public final int hashCode() {
        // Derived from the entry-set view, which is built here if it is not yet cached.
        return CommonUtils.sumHashCodes(entrySet());
    }

    @Override // java.util.Map
    public final boolean isEmpty() {
        return size() == 0;
    }

    @Override // java.util.Map
    public final Set keySet() {
        ImmutableKeySet immutableKeySet = this.keySetCache;
        if (immutableKeySet != null) {
            return immutableKeySet;
        }
        // Built over the same array with start 0, where values() and containsValue use 1.
        AlternatingList alternatingList = new AlternatingList(this.alternatingEntries, 0, this.size);
        this.keySetCache = new ImmutableKeySet(this, alternatingList);
        return this.keySetCache;
    }

    @Override // java.util.Map
    public final Object merge(Object obj, Object value, BiFunction biFunction) {
        return Map.super.merge(obj, value, biFunction);
    }

    @Override // java.util.Map
    public final Object put(Object obj, Object value) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.Map
    public final void putAll(Map map) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.Map
    public final Object putIfAbsent(Object obj, Object value) {
        return Map.super.putIfAbsent(obj, value);
    }

    @Override // java.util.Map
    public final boolean remove(Object obj, Object value) {
        return Map.super.remove(obj, value);
    }

    @Override // java.util.Map
    public final Object replace(Object obj, Object value) {
        return Map.super.replace(obj, value);
    }

    @Override // java.util.Map
    public final boolean replace(Object obj, Object oldValue, Object newValue) {
        return Map.super.replace(obj, oldValue, newValue);
    }

    @Override // java.util.Map
    public final void replaceAll(BiFunction biFunction) {
        Map.super.replaceAll(biFunction);
    }

    @Override // java.util.Map
    public final int size() {
        return this.size;
    }

    @Override
    public final String toString() {
        int count = this.size;
        ActionDispatcher.checkNonNegative("size", count);
        // Reserves 8 characters per entry, capped at 2^30. The long arithmetic keeps large counts
        // from overflowing int. Example: 3 entries reserve 24.
        StringBuilder sb = new StringBuilder((int) Math.min(count * 8L, 1073741824L));
        sb.append('{');
        boolean first = true;
        UnmodifiableIterator entryIterator = ((ImmutableEntrySet) entrySet()).iterator();
        while (entryIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) entryIterator.next();
            // The separator goes before every entry except the first, giving {a=1, b=2}.
            if (!first) {
                sb.append(", ");
            }
            sb.append(entry.getKey());
            sb.append('=');
            sb.append(entry.getValue());
            first = false;
        }
        sb.append('}');
        return sb.toString();
    }

    @Override // java.util.Map
    public final Collection values() {
        int count = this.size;
        Object[] entries = this.alternatingEntries;
        // This is the same cached view that containsValue builds, so whichever runs first creates
        // it.
        AlternatingList alternatingList = this.valuesCache;
        if (alternatingList != null) {
            return alternatingList;
        }
        AlternatingList createdValues = new AlternatingList(entries, 1, count);
        this.valuesCache = createdValues;
        return createdValues;
    }

    @Override // java.util.Map
    public final Object remove(Object obj) {
        throw new UnsupportedOperationException();
    }
}
