package app.core;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Collection;

/**
 * The base of the immutable collections (Guava's ImmutableCollection under the app's name):
 * every change throws, and a list view of the elements is made on demand.
 */
public abstract class ImmutableCollection extends AbstractCollection implements Serializable {
    /** The shared empty array. */
    public static final Object[] EMPTY_ARRAY = new Object[0];

    /** Throws NullPointerException naming the index when one of the first {@code length} elements is null. */
    public static Object[] checkNotNullElements(int length, Object[] array) {
        for (int i = 0; i < length; i++) {
            if (array[i] == null) {
                throw new NullPointerException("at index " + i);
            }
        }
        return array;
    }

    /** The elements as an immutable list, in iteration order. */
    public ImmutableList asImmutableList() {
        return isEmpty() ? ImmutableObjectArray.EMPTY : ImmutableList.copyOfArray(toArray());
    }

    /** Same as {@link #asImmutableList()}. */
    public ImmutableList asList() {
        return asImmutableList();
    }

    /** Copies the elements into {@code dst} from {@code index}; returns the index after the last. */
    public int copyInto(int index, Object[] dst) {
        for (Object element : this) {
            dst[index++] = element;
        }
        return index;
    }

    /** Same as {@link #copyInto}; array-backed collections copy in one step. */
    public int copyIntoArray(int offset, Object[] destination) {
        return copyInto(offset, destination);
    }

    /** The backing array when the elements are stored in one, else null. */
    public Object[] internalArray() {
        return null;
    }

    /** Where the elements start in {@link #internalArray()}. */
    public int internalOffset() {
        throw new UnsupportedOperationException();
    }

    /** Where the elements end in {@link #internalArray()}. */
    public int internalLength() {
        throw new UnsupportedOperationException();
    }

    /** Whether this is a view of part of a larger structure, so a copy should be made to keep it. */
    public abstract boolean isPartialView();

    @Override
    public final boolean add(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean remove(Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection elements) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean removeAll(Collection elements) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean retainAll(Collection elements) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        throw new UnsupportedOperationException();
    }
}
