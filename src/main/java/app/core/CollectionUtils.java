package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Kotlin's collection extensions (kotlin.collections) under the app's names.
 */
public class CollectionUtils {
    protected CollectionUtils() {
    }

    /** The size of a collection, or {@code defaultSize} for any other iterable. */
    public static int collectionSizeOrDefault(Iterable iterable, int defaultSize) {
        return iterable instanceof Collection ? ((Collection) iterable).size() : defaultSize;
    }

    /** Same as {@link #collectionSizeOrDefault}. */
    public static int sizeOrDefault(Iterable iterable, int defaultSize) {
        return collectionSizeOrDefault(iterable, defaultSize);
    }

    /** Same as {@link #collectionSizeOrDefault}. */
    public static int sizeHint(Iterable iterable, int defaultSize) {
        return collectionSizeOrDefault(iterable, defaultSize);
    }

    /** Same as {@link #collectionSizeOrDefault}. */
    public static int sizeFor(Iterable iterable, int defaultSize) {
        return collectionSizeOrDefault(iterable, defaultSize);
    }

    /** Same as {@link #collectionSizeOrDefault}. */
    public static int capacityFor(Iterable iterable, int defaultSize) {
        return collectionSizeOrDefault(iterable, defaultSize);
    }

    /** The first element; throws when there is none. */
    public static Object first(Iterable iterable) {
        if (iterable instanceof List) {
            List list = (List) iterable;
            if (list.isEmpty()) {
                throw new NoSuchElementException("List is empty.");
            }
            return list.get(0);
        }
        Iterator iterator = iterable.iterator();
        if (!iterator.hasNext()) {
            throw new NoSuchElementException("Collection is empty.");
        }
        return iterator.next();
    }

    /** The first element, or null when there is none. */
    public static Object firstOrNull(Iterable iterable) {
        if (iterable instanceof List) {
            List list = (List) iterable;
            return list.isEmpty() ? null : list.get(0);
        }
        Iterator iterator = iterable.iterator();
        return iterator.hasNext() ? iterator.next() : null;
    }

    /** The first element of a list, or null when it is empty. */
    public static Object firstOrNullList(List list) {
        return list.isEmpty() ? null : list.get(0);
    }

    /** The last element of a list; throws when it is empty. */
    public static Object last(List list) {
        if (list.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
        }
        return list.get(list.size() - 1);
    }

    /** The element at {@code index}, or null when the index is outside the list. */
    public static Object getOrNull(int index, List list) {
        if (index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    /**
     * Joins the elements' strings with {@code separator} between {@code prefix} and
     * {@code postfix}; a null prefix or postfix (left out by the caller, as {@code defaults}
     * tells) is empty.
     */
    public static String joinToString(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix, int defaults) {
        StringBuilder sb = new StringBuilder();
        if (prefix != null) {
            sb.append(prefix);
        }
        int count = 0;
        for (Object element : iterable) {
            if (++count > 1) {
                sb.append(separator);
            }
            if (element == null || element instanceof CharSequence) {
                sb.append((CharSequence) element);
            } else if (element instanceof Character) {
                sb.append(((Character) element).charValue());
            } else {
                sb.append(element);
            }
        }
        if (postfix != null) {
            sb.append(postfix);
        }
        return sb.toString();
    }

    /** A read-only list of the given elements. */
    public static List listOf(Object[] elements) {
        return elements.length > 0 ? Arrays.asList(elements) : EmptyList.INSTANCE;
    }

    /** A new list of the collection's elements followed by the iterable's. */
    public static ArrayList plus(Collection collection, Iterable elements) {
        if (elements instanceof Collection) {
            ArrayList result = new ArrayList(collection.size() + ((Collection) elements).size());
            result.addAll(collection);
            result.addAll((Collection) elements);
            return result;
        }
        ArrayList result = new ArrayList(collection);
        for (Object element : elements) {
            result.add(element);
        }
        return result;
    }

    /** The elements sorted by {@code comparator}; the sort is stable. */
    public static List sortedWith(Iterable iterable, Comparator comparator) {
        if (iterable instanceof Collection) {
            Collection collection = (Collection) iterable;
            if (collection.size() <= 1) {
                return toList(iterable);
            }
            Object[] array = collection.toArray();
            Arrays.sort(array, comparator);
            return Arrays.asList(array);
        }
        ArrayList list = toMutableList(iterable);
        list.sort(comparator);
        return list;
    }

    /** The elements without repeats, in first-seen order. */
    public static List distinct(Iterable iterable) {
        return toList(new LinkedHashSet(toMutableList(iterable)));
    }

    /** All elements but the first {@code n}. */
    public static List drop(Iterable iterable, int n) {
        if (n < 0) {
            throw new IllegalArgumentException("Requested element count " + n + " is less than zero.");
        }
        ArrayList result = new ArrayList();
        int i = 0;
        for (Object element : iterable) {
            if (i++ >= n) {
                result.add(element);
            }
        }
        return optimize(result);
    }

    /** The first {@code n} elements. */
    public static List takeFirst(int n, Iterable iterable) {
        if (n < 0) {
            throw new IllegalArgumentException("Requested element count " + n + " is less than zero.");
        }
        ArrayList result = new ArrayList();
        if (n == 0) {
            return EmptyList.INSTANCE;
        }
        for (Object element : iterable) {
            result.add(element);
            if (result.size() == n) {
                break;
            }
        }
        return optimize(result);
    }

    /** A read-only list of the elements. */
    public static List toList(Iterable iterable) {
        if (iterable instanceof Collection) {
            Collection collection = (Collection) iterable;
            int size = collection.size();
            if (size == 0) {
                return EmptyList.INSTANCE;
            }
            if (size == 1) {
                return java.util.Collections.singletonList(first(collection));
            }
            return new ArrayList(collection);
        }
        return optimize(toMutableList(iterable));
    }

    /** A new mutable list of the elements. */
    public static ArrayList toMutableList(Iterable iterable) {
        if (iterable instanceof Collection) {
            return new ArrayList((Collection) iterable);
        }
        ArrayList result = new ArrayList();
        for (Object element : iterable) {
            result.add(element);
        }
        return result;
    }

    /** A new mutable list of the collection's elements. */
    public static ArrayList toArrayList(Collection collection) {
        return new ArrayList(collection);
    }

    /** A read-only set of the elements, keeping their order. */
    public static Set toSet(Iterable iterable) {
        LinkedHashSet set = toLinkedSet(iterable);
        if (set.isEmpty()) {
            return java.util.Collections.emptySet();
        }
        if (set.size() == 1) {
            return java.util.Collections.singleton(set.iterator().next());
        }
        return set;
    }

    /** A new mutable set of the elements, keeping their order. */
    public static LinkedHashSet toLinkedSet(Iterable iterable) {
        LinkedHashSet set = new LinkedHashSet();
        for (Object element : iterable) {
            set.add(element);
        }
        return set;
    }

    /** The numbers as an int array. */
    public static int[] toIntArray(Collection collection) {
        int[] result = new int[collection.size()];
        int i = 0;
        for (Object element : collection) {
            result[i++] = ((Number) element).intValue();
        }
        return result;
    }

    /** The numbers as a long array. */
    public static long[] toLongArray(Collection collection) {
        long[] result = new long[collection.size()];
        int i = 0;
        for (Object element : collection) {
            result[i++] = ((Number) element).longValue();
        }
        return result;
    }

    private static List optimize(ArrayList list) {
        switch (list.size()) {
            case 0:
                return EmptyList.INSTANCE;
            case 1:
                return java.util.Collections.singletonList(list.get(0));
            default:
                return list;
        }
    }

    /** A new mutable set of the elements, keeping their order. */
    public static LinkedHashSet toMutableSet(Iterable iterable) {
        return toLinkedSet(iterable);
    }

    /** A new hash set of the elements. */
    public static java.util.HashSet toHashSet(Iterable iterable) {
        java.util.HashSet set = new java.util.HashSet();
        for (Object element : iterable) {
            set.add(element);
        }
        return set;
    }

    /** The elements in their natural order. */
    public static List sorted(Iterable iterable) {
        ArrayList list = toMutableList(iterable);
        java.util.Collections.sort(list);
        return list;
    }

    /** The last {@code n} elements of the list. */
    public static List takeLast(int n, List list) {
        if (n < 0) {
            throw new IllegalArgumentException("Requested element count " + n + " is less than zero.");
        }
        int size = list.size();
        return toList(list.subList(Math.max(size - n, 0), size));
    }

    /** Same as {@link #collectionSizeOrDefault}. */
    public static int capacity(Iterable iterable, int defaultSize) {
        return collectionSizeOrDefault(iterable, defaultSize);
    }
}
