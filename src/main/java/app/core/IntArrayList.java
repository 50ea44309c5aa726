package app.core;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * Fixed-size list view of array[start, end) with the ints boxed as they are read (Guava's
 * Ints.asList; Preconditions.listOf / toIntArray). set writes through to the array; the size
 * never changes.
 */
public final class IntArrayList extends AbstractList implements RandomAccess {
    public final int start;
    public final int end;
    public final int[] array;

    public IntArrayList(int start, int end, int[] array) {
        this.start = start;
        this.end = end;
        this.array = array;
    }

    private void checkIndex(int index) {
        if (index < 0 || index >= size()) {
            throw new IndexOutOfBoundsException("index (" + index + ") must be less than size (" + size() + ")");
        }
    }

    @Override
    public final int size() {
        return this.end - this.start;
    }

    @Override
    public final boolean isEmpty() {
        return false;
    }

    @Override
    public final Object get(int index) {
        checkIndex(index);
        return this.array[this.start + index];
    }

    @Override
    public final Object set(int index, Object element) {
        checkIndex(index);
        int old = this.array[this.start + index];
        this.array[this.start + index] = ((Integer) element).intValue();
        return old;
    }

    @Override
    public final boolean contains(Object target) {
        return target instanceof Integer && indexOf(target) != -1;
    }

    @Override
    public final int indexOf(Object target) {
        if (target instanceof Integer) {
            int value = (Integer) target;
            for (int i = this.start; i < this.end; i++) {
                if (this.array[i] == value) {
                    return i - this.start;
                }
            }
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object target) {
        if (target instanceof Integer) {
            int value = (Integer) target;
            for (int i = this.end - 1; i >= this.start; i--) {
                if (this.array[i] == value) {
                    return i - this.start;
                }
            }
        }
        return -1;
    }

    @Override
    public final int hashCode() {
        int result = 1;
        for (int i = this.start; i < this.end; i++) {
            result = 31 * result + this.array[i];
        }
        return result;
    }
}
