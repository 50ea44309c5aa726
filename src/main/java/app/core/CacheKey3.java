package app.core;

import android.util.SparseBooleanArray;

/**
 * Equality and hash delegate entirely to the wrapped KeySet, so keys with equal flags are
 * interchangeable in maps.
 */
public final class CacheKey3 {
    public final KeySet value;

    static {
        new SparseBooleanArray();
        Assertions.j(!false);
        Util.G(0);
    }

    public CacheKey3(KeySet flags) {
        this.value = flags;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CacheKey3)) {
            return false;
        }
        KeySet ownFlags = this.value;
        KeySet otherFlags = ((CacheKey3) other).value;
        return ownFlags.equals(otherFlags);
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }
}
