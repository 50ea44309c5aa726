/*
 * Builds and compares immutable hash sets. construct deduplicates an element array into an
 * open-addressing table sized by chooseTableSize and yields an empty, single-element or
 * hash-backed set. copyOf reuses a set that is already a full immutable set and otherwise copies
 * and constructs. asList builds a list view once and caches it.
 */
package app.core;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.SortedSet;

public abstract class ImmutableSetBase extends ImmutableCollection implements Set {
    public static final int ABSENT_HASH;
    public transient ImmutableList asListCache;

    static {
        ABSENT_HASH = 0;
    }

    /**
     * Returns a power-of-two table size with load at most 0.7. It starts at the smallest power of
     * two at or above max(size, 2), then doubles until 0.7 of it covers the size: size 5 gives 8
     * (5.6 covers 5), and size 6 gives 16. Very large sizes are capped at 2^30, and sizes of 2^30
     * or more throw.
     */
    public static int chooseTableSize(int size) {
        double tableSizeAsDouble;
        int minSize = Math.max(size, 2);
        if (minSize >= 751619276) {
            if (minSize >= 1073741824) {
                throw new IllegalArgumentException("collection too large");
            }
            return 1073741824;
        }
        int tableSize = Integer.highestOneBit(minSize - 1) << 1;
        while (true) {
            tableSizeAsDouble = tableSize;
            Double.isNaN(tableSizeAsDouble);
            if (tableSizeAsDouble * 0.7d >= minSize) {
                return tableSize;
            }
            tableSize <<= 1;
        }
    }

    public static ImmutableSetBase construct(int count, Object... elements) {
        ImmutableSetBase immutableHashSet;
        if (count == 0) {
            return ImmutableHashSet.EMPTY;
        }
        if (count != 1) {
            int tableSize = chooseTableSize(count);
            Object[] table = new Object[tableSize];
            int mask = tableSize - 1;
            int hashCodeSum = 0;
            int uniqueCount = 0;
            // Open-addressing insert; duplicates are skipped and unique elements are compacted to the front.
            for (int index = 0; index < count; index++) {
                Object element = elements[index];
                if (element == null) {
                    throw new NullPointerException(StringUtil.concatInt("at index ", index));
                }
                int hashCode = element.hashCode();
                // Probing is linear from the smeared hash and wraps via the mask; finding an equal
                // element ends the probe without inserting.
                int probe = ViewUtils.smear(hashCode);
                while (true) {
                    int slot = probe & mask;
                    Object existing = table[slot];
                    if (existing == null) {
                        // Writes back into the caller's array, so the array passed in is reordered
                        // and its tail cleared.
                        elements[uniqueCount] = element;
                        table[slot] = element;
                        hashCodeSum += hashCode;
                        uniqueCount++;
                        break;
                    }
                    if (existing.equals(element)) {
                        break;
                    }
                    probe++;
                }
            }
            Arrays.fill(elements, uniqueCount, count, (Object) null);
            if (uniqueCount == 1) {
                Object single = elements[0];
                single.getClass();
                return new SingletonCollection(single);
            }
            // If duplicates shrank the set enough that a table under half the size would do, it
            // rebuilds from the compacted front. For example, 20 inputs with 3 uniques use 32
            // slots, but 3 needs only 8, so it recurses.
            if (chooseTableSize(uniqueCount) < tableSize / 2) {
                return construct(uniqueCount, elements);
            }
            int length = elements.length;
            // Trims the array only when under three quarters of it is used; for length 8, 6 or
            // more uniques keep the array as is.
            Object[] uniqueElements = uniqueCount < (length >> 1) + (length >> 2) ? Arrays.copyOf(elements, uniqueCount) : elements;
            immutableHashSet = new ImmutableHashSet(hashCodeSum, mask, uniqueCount, uniqueElements, table);
        } else {
            Object single = elements[0];
            single.getClass();
            immutableHashSet = new SingletonCollection(single);
        }
        return immutableHashSet;
    }

    public static ImmutableSetBase copyOf(Collection collection) {
        // Only a full, unsorted immutable set is returned unchanged; sorted sets and partial views
        // go through a copy.
        if ((collection instanceof ImmutableSetBase) && !(collection instanceof SortedSet)) {
            ImmutableSetBase immutableSetBase = (ImmutableSetBase) collection;
            if (!immutableSetBase.isPartialView()) {
                return immutableSetBase;
            }
        }
        Object[] array = collection.toArray();
        return construct(array.length, array);
    }

    @Override // app.core.ImmutableCollection
    public ImmutableList asList() {
        // Built on first call and reused; the field is transient, so after deserialization it
        // starts empty and is rebuilt on demand.
        ImmutableList cached = this.asListCache;
        if (cached != null) {
            return cached;
        }
        ImmutableList created = createAsList();
        this.asListCache = created;
        return created;
    }

    @Override // java.util.Collection, java.util.Set
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Two ImmutableHashSets with different hash codes are rejected before any element check.
        if ((obj instanceof ImmutableSetBase) && (this instanceof ImmutableHashSet)) {
            if ((obj instanceof ImmutableHashSet) && hashCode() != obj.hashCode()) {
                return false;
            }
        }
        return CommonUtils.setsEqual(this, obj);
    }

    @Override // java.util.Collection, java.util.Set
    public int hashCode() {
        return CommonUtils.setHashCode(this);
    }

    public ImmutableList createAsList() {
        Object[] array = toArray(ImmutableCollection.EMPTY_ARRAY);
        ReadOnlyListIterator emptyIterator = ImmutableList.EMPTY_ITERATOR;
        return ImmutableList.construct(array.length, array);
    }

    @Override // java.lang.Iterable, java.util.Collection
    public abstract UnmodifiableIterator iterator();
}
