/*
 * Serializable Getter whose get() returns a new ArrayList with initial capacity 2 on every call,
 * so callers never share one list.
 */
package app.core;

import java.io.Serializable;
import java.util.ArrayList;

public final class ListSupplier implements Getter, Serializable {
    public final int initialCapacity;

    public ListSupplier() {
        ActionDispatcher.checkNonnegative("expectedValuesPerKey", 2);
        initialCapacity = 2;
    }

    @Override
    public final Object get() {
        return new ArrayList(initialCapacity);
    }
}
