package app.core;

import android.util.SparseBooleanArray;

/**
 * An immutable set of int flags (KeySetBuilder mode 1 builds it; event flags of the listener sets
 * and of cache keys). Two sets are equal when they hold the same flags in the same order.
 */
public final class KeySet {
    public final SparseBooleanArray flags;

    public KeySet(SparseBooleanArray flags) {
        this.flags = flags;
    }

    public final boolean contains(int flag) {
        return flags.get(flag);
    }

    /** Whether any of the given flags is in the set. */
    public final boolean containsAny(int... values) {
        for (int value : values) {
            if (contains(value)) {
                return true;
            }
        }
        return false;
    }

    public final int size() {
        return flags.size();
    }

    /** The index-th flag, in ascending order. */
    public final int get(int index) {
        if (index < 0 || index >= flags.size()) {
            throw new IndexOutOfBoundsException("index " + index + " size " + flags.size());
        }
        return flags.keyAt(index);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof KeySet)) {
            return false;
        }
        KeySet set = (KeySet) other;
        if (size() != set.size()) {
            return false;
        }
        for (int i = 0; i < size(); i++) {
            if (get(i) != set.get(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = size();
        for (int i = 0; i < size(); i++) {
            hash = hash * 31 + get(i);
        }
        return hash;
    }
}
