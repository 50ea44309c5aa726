/*
 * Wraps an integer size used as an equality key. Two keys are equal when their sizes match, and
 * each key lazily builds and caches one IntKeyState.
 */
package app.core;

public final class IntKey {
    public static final IntKey DEFAULT = new IntKey(0);
    public final int size;
    public IntKeyState value;

    static {
        SetHelpers.setOf(0, 1, 2, 3, 4);
    }

    public IntKey(int size) {
        this.size = size;
    }

    public final IntKeyState getState() {
        if (this.value == null) {
            // Built on the first call and then reused by every later call on this key.
            this.value = new IntKeyState(this);
        }
        return this.value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || IntKey.class != obj.getClass()) {
            return false;
        }
        return this.size == ((IntKey) obj).size;
    }

    @Override
    public final int hashCode() {
        // Depends only on size, so equal keys hash alike; size 0 gives 486696559.
        return (((this.size + 527) * 961 + 1) * 31 + 1) * 31;
    }
}
