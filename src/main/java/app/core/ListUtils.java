package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Kotlin's list builders and list/array extensions under the app's names.
 */
public class ListUtils {
    protected ListUtils() {
    }

    /** A read-only list of the given elements. */
    public static List listOf(Object... elements) {
        return CollectionUtils.listOf(elements);
    }

    /** A fixed-size list view of the array. */
    public static List asList(Object... elements) {
        return Arrays.asList(elements);
    }

    /** Same as {@link #asList}. */
    public static List arrayToList(Object[] elements) {
        return Arrays.asList(elements);
    }

    /** A read-only list of the array's elements. */
    public static List toList(Object[] elements) {
        switch (elements.length) {
            case 0:
                return EmptyList.INSTANCE;
            case 1:
                return java.util.Collections.singletonList(elements[0]);
            default:
                return new ArrayList(Arrays.asList(elements));
        }
    }

    /** A read-only list of the elements. */
    public static List toList(Iterable iterable) {
        return CollectionUtils.toList(iterable);
    }

    /** A new mutable list of the elements. */
    public static ArrayList toMutableList(Collection collection) {
        return new ArrayList(collection);
    }

    /** A read-only set of the elements, keeping their order. */
    public static Set toSet(Iterable iterable) {
        return CollectionUtils.toSet(iterable);
    }

    /** The elements without repeats, in first-seen order. */
    public static List distinct(Iterable iterable) {
        return CollectionUtils.distinct(iterable);
    }

    /** A new list of the collection's elements followed by the iterable's. */
    public static ArrayList plus(Collection collection, Iterable elements) {
        return CollectionUtils.plus(collection, elements);
    }

    /** The elements in lists of {@code size}; the last may be shorter. */
    public static ArrayList chunked(int size, Iterable iterable) {
        if (size <= 0) {
            throw new IllegalArgumentException("size " + size + " must be greater than zero.");
        }
        ArrayList result = new ArrayList();
        ArrayList chunk = null;
        for (Object element : iterable) {
            if (chunk == null) {
                chunk = new ArrayList(size);
            }
            chunk.add(element);
            if (chunk.size() == size) {
                result.add(chunk);
                chunk = null;
            }
        }
        if (chunk != null) {
            result.add(chunk);
        }
        return result;
    }

    /** The first element; throws when there is none. */
    public static Object first(List list) {
        return CollectionUtils.first(list);
    }

    /** The first element, or null when the list is empty. */
    public static Object firstOrNull(List list) {
        return CollectionUtils.firstOrNullList(list);
    }

    /** The last element; throws when the list is empty. */
    public static Object last(List list) {
        return CollectionUtils.last(list);
    }

    /** The last element, or null when the list is empty. */
    public static Object lastOrNull(List list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** The element at {@code index}, or null when the index is outside the list. */
    public static Object getOrNull(int index, List list) {
        return CollectionUtils.getOrNull(index, list);
    }

    /** The index of {@code element} in the list, or -1. */
    public static int indexOf(List list, Object element) {
        return list.indexOf(element);
    }

    /** The index of {@code value} in the array, or -1. */
    public static int indexOf(int value, int[] array) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /** Whether the array holds {@code value}. */
    public static boolean contains(int value, int[] array) {
        return indexOf(value, array) >= 0;
    }

    /** Same as {@link #contains(int, int[])}. */
    public static boolean containsInt(int value, int[] array) {
        return indexOf(value, array) >= 0;
    }

    /** A copy of the bytes from {@code from} (inclusive) to {@code to} (exclusive). */
    public static byte[] copyRange(byte[] array, int from, int to) {
        if (to > array.length) {
            throw new IndexOutOfBoundsException("toIndex (" + to + ") is greater than size (" + array.length + ").");
        }
        return Arrays.copyOfRange(array, from, to);
    }

    /**
     * Joins the elements' strings with {@code separator}; see
     * {@link CollectionUtils#joinToString}.
     */
    public static String joinToString(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix, int defaults) {
        return CollectionUtils.joinToString(iterable, separator, prefix, postfix, defaults);
    }

    /** A new mutable list of the collection's elements. */
    public static ArrayList toArrayList(Collection collection) {
        return new ArrayList(collection);
    }
}
