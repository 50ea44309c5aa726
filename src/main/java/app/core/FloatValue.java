/*
 * A mutable, serializable float holder whose text form is just the number.
 */
package app.core;

import java.io.Serializable;

public final class FloatValue implements Serializable {
    public float value;

    @Override // java.lang.Object
    public final String toString() {
        return String.valueOf(this.value);
    }
}
