/*
 * Bounded cache of resources that measures each entry by its reported size and hands evicted
 * resources to a listener; trimToLevel shrinks it according to a numeric level.
 */
package app.core;

public final class TrimmingCache extends SizeBoundedCache {
    /** Takes back the resources the cache drops (set by the engine to its resource recycler). */
    public KeySetBuilder listener;

    public TrimmingCache(long j) {
        super(j);
    }

    @Override // app.core.SizeBoundedCache
    public final int sizeOf(Object obj) {
        Resource resource = (Resource) obj;
        // A null value counts as 1, so it still takes up room.
        if (resource == null) {
            return 1;
        }
        return resource.getSize();
    }

    @Override // app.core.SizeBoundedCache
    public final void entryRemoved(Object obj, Object obj2) {
        DigestUpdatable key = (DigestUpdatable) obj;
        Resource resource = (Resource) obj2;
        KeySetBuilder recycler = this.listener;
        // With no listener, or a null value, the dropped resource goes nowhere.
        if (recycler == null || resource == null) {
            return;
        }
        recycler.dispatch(resource, true);
    }

    public final void trimToLevel(int level) {
        // Example with limit 1000: level 40 or more trims to 0, levels 20 to 39 and exactly 15
        // trim to 500, and other levels do nothing.
        if (level >= 40) {
            trimToSize(0L);
        } else if (level < 20 && level != 15) {
        } else {
            long currentLimit;
            // limit is read inside synchronized (this), using the cache object itself as the lock.
            synchronized (this) {
                currentLimit = this.limit;
            }
            trimToSize(currentLimit / 2);
        }
    }
}
