/*
 * Read-only hash set that stores its elements twice: a dense elements array for iteration, copying
 * and list views, and an open-addressed table for membership tests. The hash code and size are
 * passed in precomputed and are returned as given. contains probes the table linearly, starting
 * from the element's spread hash.
 */
package app.core;

public final class ImmutableHashSet extends ImmutableSetBase {
    public static final Object[] EMPTY_ELEMENTS = new Object[0];
    /**
     * The empty set has a zero-length table, which contains checks first, so it never probes.
     */
    public static final ImmutableHashSet EMPTY = new ImmutableHashSet(0, 0, 0, EMPTY_ELEMENTS, EMPTY_ELEMENTS);
    public final transient Object[] elements;
    public final transient int hash;
    public final transient int size;
    public final transient Object[] table;
    public final transient int tableMask;

    public ImmutableHashSet(int hash, int tableMask, int size, Object[] elements, Object[] table) {
        this.elements = elements;
        this.hash = hash;
        this.table = table;
        this.tableMask = tableMask;
        this.size = size;
    }

    /**
     * Copies the first size elements into objArr starting at i and returns the next free index;
     * for example, i 2 and size 3 return 5.
     */
    @Override
    public final int copyIntoArray(int i, Object[] objArr) {
        Object[] objArr2 = this.elements;
        int i2 = this.size;
        System.arraycopy(objArr2, 0, objArr, i, i2);
        return i + i2;
    }

    @Override
    public final Object[] internalArray() {
        return this.elements;
    }

    @Override
    public final int internalOffset() {
        return 0;
    }

    @Override
    public final boolean isPartialView() {
        return false;
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @Override
    public final UnmodifiableIterator iterator() {
        return asList().listIterator(0);
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj == null || this.table.length == 0) {
            return false;
        }
        // Probing stops only on an equal element or a null slot, so a lookup for an absent element
        // finishes only if the table keeps at least one empty slot.
        int index = ViewUtils.spreadHash(obj);
        while (true) {
            int i = this.tableMask;
            int i2 = index & i;
            Object[] objArr = this.table;
            Object obj2 = objArr[i2];
            if (obj2 == null) {
                return false;
            }
            if (obj2.equals(obj)) {
                return true;
            }
            // The next pass masks the index again, so with tableMask 7 an index of 8 becomes slot
            // 0.
            index = i2 + 1;
        }
    }

    @Override
    public final int internalLength() {
        return this.size;
    }

    @Override
    public final ImmutableList createAsList() {
        Object[] objArr = this.elements;
        return ImmutableList.construct(this.size, objArr);
    }
}
