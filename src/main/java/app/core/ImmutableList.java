/*
 * Read-only, random-access list whose static factories build ImmutableObjectArray instances from
 * arrays, collections or fixed arguments. Each factory null-checks the elements with
 * checkNotNullElements and hands size zero to the shared EMPTY. Queries such as equals, hashCode,
 * indexOf and copyInto are written only against size() and get(i), so a subclass needs just those
 * two to get the rest. The index-based mutators here all throw UnsupportedOperationException.
 * Iteration goes through ReadOnlyListIterator, and subList hands back this list, EMPTY, or an
 * ImmutableSubList view.
 */
package app.core;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public abstract class ImmutableList extends ImmutableCollection implements List, RandomAccess {
    /**
     * Returned by listIterator for every empty list, so empty lists never allocate an iterator.
     */
    public static final ReadOnlyListIterator EMPTY_ITERATOR = new ReadOnlyListIterator(ImmutableObjectArray.EMPTY, 0);

    /**
     * Size zero maps to the shared EMPTY instead of a new wrapper; callers null-check contents
     * before calling.
     */
    public static ImmutableObjectArray construct(int size, Object[] contents) {
        if (size == 0) {
            return ImmutableObjectArray.EMPTY;
        }
        return new ImmutableObjectArray(size, contents);
    }

    /**
     * A plain collection is snapshotted with toArray and null-checked. An immutable one is
     * returned as its own list unless it is a partial view, in which case its elements are copied
     * into a new array-backed list.
     */
    public static ImmutableList copyOf(Collection elements) {
        if (!(elements instanceof ImmutableCollection)) {
            Object[] array = elements.toArray();
            checkNotNullElements(array.length, array);
            return construct(array.length, array);
        }
        ImmutableList list = ((ImmutableCollection) elements).asImmutableList();
        if (list.isPartialView()) {
            Object[] array2 = list.toArray(ImmutableCollection.EMPTY_ARRAY);
            return construct(array2.length, array2);
        }
        return list;
    }

    /**
     * The clone means later writes by the caller to elements do not reach the returned list; an
     * empty input returns EMPTY before any clone.
     */
    public static ImmutableObjectArray copyOfArray(Object[] elements) {
        int size = elements.length;
        if (size == 0) {
            return ImmutableObjectArray.EMPTY;
        }
        Object[] contents = elements.clone();
        checkNotNullElements(contents.length, contents);
        return construct(contents.length, contents);
    }

    public static ImmutableObjectArray ofLongs(Long a, Long b, Long c, Long d, Long e) {
        Object[] contents = {a, b, c, d, e};
        checkNotNullElements(5, contents);
        return construct(5, contents);
    }

    public static ImmutableObjectArray singleton(Object item) {
        Object[] contents = {item};
        checkNotNullElements(1, contents);
        return construct(1, contents);
    }

    public static ImmutableObjectArray pair(Object i1, Object i2) {
        Object[] contents = {i1, i2};
        checkNotNullElements(2, contents);
        return construct(2, contents);
    }

    /**
     * A null comparator throws before any work. When CollectionChecks.isNonNull rejects the
     * collection, its elements are first drained through its iterator into an ArrayList.
     * Arrays.sort on objects is stable, so elements the comparator calls equal keep their input
     * order.
     */
    public static ImmutableObjectArray sortedCopyOf(ReversibleComparator comparator, AbstractCollection elements) {
        if (comparator == null) {
            throw new NullPointerException();
        }
        if (!CollectionChecks.isNonNull(elements)) {
            Iterator it = elements.iterator();
            ArrayList list = new ArrayList();
            if (it == null) {
                throw new NullPointerException();
            }
            while (it.hasNext()) {
                list.add(it.next());
            }
            elements = list;
        }
        Object[] array = elements.toArray();
        checkNotNullElements(array.length, array);
        Arrays.sort(array, comparator);
        return construct(array.length, array);
    }

    @Override
    public final ImmutableList asImmutableList() {
        return this;
    }

    @Override
    public final void add(int i, Object element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(int index, Collection newElements) {
        throw new UnsupportedOperationException();
    }

    /**
     * Writes the elements into dst from index and returns the next free slot; e.g. size 3 at index
     * 2 fills dst[2..4] and returns 5. A dst that is too short throws
     * ArrayIndexOutOfBoundsException partway through.
     */
    @Override
    public int copyInto(int index, Object[] dst) {
        int size = size();
        for (int i = 0; i < size; i++) {
            dst[index + i] = get(i);
        }
        return index + size;
    }

    @Override
    public final boolean contains(Object obj) {
        return indexOf(obj) >= 0;
    }

    /**
     * Follows the List contract: same size and pairwise equality via UtilsKt.areEqual.
     * RandomAccess lists are compared by index, and any other list is walked with two iterators.
     */
    @Override
    public final boolean equals(Object obj) {
        int size;
        if (obj == this) {
            return true;
        }
        if (obj instanceof List) {
            List list = (List) obj;
            if ((size = size()) == list.size()) {
                if (!(obj instanceof RandomAccess)) {
                    Iterator it = iterator();
                    Iterator it2 = list.iterator();
                    // The loop returns true only when both iterators run out together, and false
                    // on the first unequal pair.
                    do {
                        if (!it.hasNext()) {
                            if (!it2.hasNext()) {
                                return true;
                            }
                            return false;
                        }
                    } while (it2.hasNext() && UtilsKt.areEqual(it.next(), it2.next()));
                    return false;
                }
                for (int i = 0; i < size; i++) {
                    if (!UtilsKt.areEqual(get(i), list.get(i))) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * The List hash formula: start at 1, then h = 31*h + element hash; e.g. [a, b] gives 31*(31 +
     * a) + b. It relies on elements being non-null, which the factories enforce.
     */
    @Override
    public final int hashCode() {
        int size = size();
        int i = 1;
        for (int i2 = 0; i2 < size; i2++) {
            i = get(i2).hashCode() + (i * 31);
        }
        return i;
    }

    @Override
    public final int indexOf(Object target) {
        // No element can be null, so a null target is never found.
        if (target == null) {
            return -1;
        }
        int size = size();
        int i = 0;
        while (i < size) {
            if (target.equals(get(i))) {
                return i;
            }
            i++;
        }
        return -1;
    }

    @Override
    public Iterator iterator() {
        return listIterator(0);
    }

    @Override
    public final ReadOnlyListIterator listIterator(int index) {
        // The index is validated before the empty shortcut, so a bad index fails even on an empty
        // list.
        CommonUtils.checkPositionIndex(index, size());
        if (isEmpty()) {
            return EMPTY_ITERATOR;
        }
        return new ReadOnlyListIterator(this, index);
    }

    @Override
    public final int lastIndexOf(Object target) {
        if (target == null) {
            return -1;
        }
        for (int size = size() - 1; size >= 0; size--) {
            if (target.equals(get(size))) {
                return size;
            }
        }
        return -1;
    }

    @Override
    public ListIterator listIterator() {
        return listIterator(0);
    }

    /**
     * Indices are validated first, so a length equal to size() means the whole list and this is
     * returned. Otherwise, e.g. size 5 with (1, 3), the view starts at offset 1 and has length 2.
     */
    @Override
    public ImmutableList subList(int fromIndex, int toIndex) {
        CommonUtils.checkPositionIndexes(fromIndex, toIndex, size());
        int length = toIndex - fromIndex;
        if (length == size()) {
            return this;
        }
        return length == 0 ? ImmutableObjectArray.EMPTY : new ImmutableSubList(this, fromIndex, length);
    }

    @Override
    public final Object remove(int i) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object set(int i, Object obj) {
        throw new UnsupportedOperationException();
    }
}
