package app.core;

import java.io.Serializable;

/** A mutable {@code int} holder. */
public final class MutableInt implements Serializable {
    /**
     * Public and unsynchronized. It starts at 0.
     */
    public int value;

    @Override
    public final String toString() {
        // Prints the bare number, so 42 becomes "42".
        return String.valueOf(this.value);
    }
}
