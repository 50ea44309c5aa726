package app.core;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A read-only collection view of an array (Kotlin's ArrayAsCollection under the app's name).
 * {@code isVarargs} tells that the array came from a varargs call, so {@link #toArray()} may hand
 * out a copy typed Object[].
 */
public final class ArrayIterable extends AbstractCollection {
    public final Object[] values;
    public final boolean isVarargs;

    public ArrayIterable(Object[] values, boolean isVarargs) {
        this.values = values;
        this.isVarargs = isVarargs;
    }

    @Override
    public int size() {
        return values.length;
    }

    @Override
    public boolean isEmpty() {
        return values.length == 0;
    }

    @Override
    public boolean contains(Object element) {
        for (Object value : values) {
            if (UtilsKt.areEqual(value, element)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Iterator iterator() {
        return new Iterator() {
            private int index;

            @Override
            public boolean hasNext() {
                return index < values.length;
            }

            @Override
            public Object next() {
                if (index >= values.length) {
                    throw new NoSuchElementException(String.valueOf(index));
                }
                return values[index++];
            }
        };
    }

    @Override
    public Object[] toArray() {
        return Arrays.copyOf(values, values.length, Object[].class);
    }
}
