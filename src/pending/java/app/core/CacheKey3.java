package app.core;

import android.util.SparseBooleanArray;

/**
 * Equality and hash delegate entirely to the wrapped FlagBits, so keys with equal flags are
 * interchangeable in maps.
 */
public final class CacheKey3 {
    public final FlagBits value;

    static {
        new SparseBooleanArray();
        Assertions.j(!false);
        Util.G(0);
    }

    public CacheKey3(FlagBits flags) {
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
        FlagBits ownFlags = this.value;
        FlagBits otherFlags = ((CacheKey3) other).value;
        return ownFlags.equals(otherFlags);
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }
}
