/*
 * Least-recently-used cache with a size limit. Entries are weighed by sizeOf, which counts each as
 * 1 unless a subclass overrides it. Every eviction, rejection or replacement with a different
 * value is reported through entryRemoved. All public operations are synchronized on the cache.
 */
package app.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SizeBoundedCache {
    /**
     * Access order is on, so get and put move an entry to the end and iteration starts at the
     * least recently used one.
     */
    public final LinkedHashMap map;
    public final long maxSize;
    /**
     * Running total of sizeOf over the stored values.
     */
    public long size;
    /**
     * Current bound on size: maxSize scaled by the last multiplier.
     */
    public long limit;

    public SizeBoundedCache(long maxSize) {
        this.maxSize = maxSize;
        this.limit = maxSize;
        this.map = new LinkedHashMap(100, 0.75f, true);
    }

    public final synchronized Object get(Object obj) {
        TypedValue2 entry;
        entry = (TypedValue2) map.get(obj);
        return entry != null ? entry.value : null;
    }

    public int sizeOf(Object value) {
        return 1;
    }

    public void entryRemoved(Object key, Object value) {
    }

    public final synchronized Object put(Object key, Object value) {
        int sizeOf = sizeOf(value);
        // A value as large as the limit or larger is never stored; with a limit of 10, a value of
        // size 10 is rejected and reported as removed.
        if (((long) sizeOf) >= this.limit) {
            entryRemoved(key, value);
            return null;
        }
        if (value != null) {
            this.size += (long) sizeOf;
        }
        TypedValue2 previous = (TypedValue2) this.map.put(key, value == null ? null : new TypedValue2(sizeOf, value));
        if (previous != null) {
            this.size -= (long) previous.type;
            // Storing an equal value under the same key does not report the old one as removed.
            if (!previous.value.equals(value)) {
                entryRemoved(key, previous.value);
            }
        }
        // Trimming runs after the insert, so the new entry counts toward the limit and is the last
        // to go.
        trimToSize(this.limit);
        return previous != null ? previous.value : null;
    }

    public final synchronized void trimToSize(long maxSize) {
        // Each pass removes the head entry, which is the least recently used, until the total
        // fits.
        while (this.size > maxSize) {
            Iterator it = this.map.entrySet().iterator();
            Map.Entry entry = (Map.Entry) it.next();
            TypedValue2 eldest = (TypedValue2) entry.getValue();
            this.size -= (long) eldest.type;
            Object key = entry.getKey();
            it.remove();
            entryRemoved(key, eldest.value);
        }
    }

    /**
     * Sets the limit to multiplier times the size the cache was made with (0.5 halves it) and drops
     * the least recently used entries that no longer fit.
     */
    public final synchronized void setSizeMultiplier(float multiplier) {
        // Multiplier 0 sets the limit to 0 and empties the cache.
        if (multiplier < 0.0f) {
            throw new IllegalArgumentException("Multiplier must be >= 0");
        }
        // Math.round of the float product, so maxSize 10 times 0.25 gives 2.5, which rounds to a
        // limit of 3.
        this.limit = Math.round(this.maxSize * multiplier);
        trimToSize(this.limit);
    }
}
