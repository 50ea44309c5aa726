/*
 * Mutable, serializable box around one long that prints as its number.
 */
package app.core;

import java.io.Serializable;

public final class SerializableLong implements Serializable {
    public long value;

    @Override
    public final String toString() {
        return String.valueOf(this.value);
    }
}
