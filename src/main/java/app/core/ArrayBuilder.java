/*
 * A growable array list that can be frozen. Elements live in array[0..length). Each structural
 * change bumps AbstractList's modCount, so its iterators fail fast on concurrent change. flatten
 * sets readOnly, after which the mutators here throw UnsupportedOperationException through
 * checkIsMutable.
 */
package app.core;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.RandomAccess;

/**
 * A list that is filled and then frozen (Kotlin's ListBuilder, behind {@code buildList}, under
 * the app's name). After {@link #flatten()} every change throws.
 */
public final class ArrayBuilder extends AbstractList implements RandomAccess {
    /**
     * Slots from length upward are kept null, so removed elements are not held.
     */
    private Object[] array;
    /** The number of elements. */
    public int length;
    private boolean readOnly;

    public ArrayBuilder() {
        this(10);
    }

    public ArrayBuilder(int initialCapacity) {
        if (initialCapacity < 0) {
            throw new IllegalArgumentException("capacity must be non-negative.");
        }
        // A capacity of 0 is allowed; the first add grows it to max(0, 1) = 1.
        this.array = new Object[initialCapacity];
    }

    /** The count of structural changes, for iterators that must fail on concurrent change. */
    public static int modCountOf(ArrayBuilder list) {
        // modCount is protected in AbstractList, so this static accessor exposes it to other code.
        return list.modCount;
    }

    /** Freezes the list and returns it. */
    public ArrayBuilder flatten() {
        // Calling flatten on an already frozen list throws, because this check runs first.
        checkIsMutable();
        readOnly = true;
        return this;
    }

    @Override
    public int size() {
        return length;
    }

    @Override
    public Object get(int index) {
        checkIndex(index, length);
        return array[index];
    }

    @Override
    public Object set(int index, Object element) {
        checkIsMutable();
        checkIndex(index, length);
        Object old = array[index];
        array[index] = element;
        return old;
    }

    @Override
    public void add(int index, Object element) {
        checkIsMutable();
        if (index < 0 || index > length) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + length);
        }
        modCount++;
        ensureCapacity(length + 1);
        // Shifts index..length-1 one slot right; when index equals length nothing moves and the
        // element is appended.
        System.arraycopy(array, index, array, index + 1, length - index);
        array[index] = element;
        length++;
    }

    @Override
    public boolean addAll(Collection elements) {
        checkIsMutable();
        int count = elements.size();
        if (count == 0) {
            return false;
        }
        modCount++;
        // Grows once for the whole batch, which is always appended at the end.
        ensureCapacity(length + count);
        for (Object element : elements) {
            array[length++] = element;
        }
        return true;
    }

    @Override
    public Object remove(int index) {
        checkIsMutable();
        checkIndex(index, length);
        modCount++;
        Object old = array[index];
        System.arraycopy(array, index + 1, array, index, length - index - 1);
        // Nulls the vacated last slot after the left shift.
        array[--length] = null;
        return old;
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        checkIsMutable();
        // The inherited removal goes through remove(int), so each removed element bumps modCount.
        super.removeRange(fromIndex, toIndex);
    }

    @Override
    public void clear() {
        checkIsMutable();
        modCount++;
        Arrays.fill(array, 0, length, null);
        length = 0;
    }

    private void ensureCapacity(int minCapacity) {
        if (minCapacity > array.length) {
            // Grows by half, e.g. 10 needing 11 becomes 15; 1 needing 2 gives 1, so max yields 2.
            int newCapacity = Math.max(array.length + (array.length >> 1), minCapacity);
            array = Arrays.copyOf(array, newCapacity);
        }
    }

    private void checkIsMutable() {
        if (readOnly) {
            throw new UnsupportedOperationException();
        }
    }

    private static void checkIndex(int index, int size) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
        }
    }
}
