/*
 * CompactHashMap that keeps its hash code once computed. Each overridden mutator drops the kept
 * value before delegating to the superclass.
 */
package app.core;

// Caches hashCode until the next mutation.
public final class CachedHashMap extends CompactHashMap {
    public int cachedHashCode;

    @Override
    public final void clear() {
        this.cachedHashCode = 0;
        super.clear();
    }

    @Override
    public final void putAllFrom(CachedHashMap other) {
        this.cachedHashCode = 0;
        super.putAllFrom(other);
    }

    @Override
    public final Object removeAt(int i) {
        this.cachedHashCode = 0;
        return super.removeAt(i);
    }

    @Override
    public final int hashCode() {
        int i = this.cachedHashCode;
        // Zero doubles as "not computed", so a map whose real hash is 0 recomputes it on every
        // call.
        if (i != 0) {
            return i;
        }
        int hash = super.hashCode();
        this.cachedHashCode = hash;
        return hash;
    }

    @Override
    public final Object setValueAt(int i, Object obj) {
        this.cachedHashCode = 0;
        return super.setValueAt(i, obj);
    }

    @Override
    public final Object put(Object obj, Object obj2) {
        this.cachedHashCode = 0;
        return super.put(obj, obj2);
    }
}
