/*
 * Pooled lookup key identified by size and element class; execute hands it back to its pool.
 * Equality and hashing ignore the pool.
 */
package app.core;

public final class CacheKey implements Action {
    public int size;
    public Class elementClass;
    public final ArrayKeyPool cache;

    public CacheKey(ArrayKeyPool pool) {
        this.cache = pool;
    }

    @Override
    public final void execute() {
        this.cache.offer(this);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof CacheKey) {
            CacheKey cacheKey = (CacheKey) obj;
            if (this.size == cacheKey.size && this.elementClass == cacheKey.elementClass) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // For example, size 4 with no class hashes to 124; equal keys share size and class, so
        // they hash alike.
        int i = this.size * 31;
        Class cls = this.elementClass;
        return i + (cls != null ? cls.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "Key{size=" + this.size + "array=" + this.elementClass + "}";
    }
}
