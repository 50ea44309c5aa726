/*
 * Static helpers that copy, slice, sort, search and convert Iterables, Collections and Lists into
 * new lists, sets, arrays and strings. Most methods first check the receiver with
 * UtilsKt.checkParameterIsNotNull and then branch on its runtime type. A Collection's size picks a
 * shared empty list, a singleton or a presized ArrayList, a RandomAccess List is read by index,
 * and anything else is walked with its iterator. The methods build on each other: drop, takeFirst
 * and takeLast fall back to toList, toList and toMutableList copy through toArrayList or
 * addAllInto, and distinct goes through toLinkedSet.
 */
package app.core;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.RandomAccess;
import java.util.Set;

public abstract class CollectionsKt extends CollectionUtilsKt {
    /**
     * Returns every element after the first i. For a Collection the result size is size - i: a
     * 5-element list with i = 3 gives resultSize 2, so indexes 3 and 4 are copied into an
     * ArrayList of capacity 2. A resultSize of 0 or less returns the shared EmptyList, and exactly
     * 1 returns a singleton holding the last element.
     */
    public static List drop(Iterable iterable, int i) {
        UtilsKt.checkParameterIsNotNull("<this>", iterable);
        // Negative counts are rejected before any work; i == 0 still returns a copy made by
        // toList, never the receiver itself.
        if (!(i >= 0)) {
            throw new IllegalArgumentException(StringUtils.joinWithInt(i, "Requested element count ", " is less than zero.").toString());
        }
        if (i == 0) {
            return toList(iterable);
        }
        ArrayList arrayList;
        if (iterable instanceof Collection) {
            int resultSize = ((Collection) iterable).size() - i;
            if (resultSize <= 0) {
                return EmptyList.INSTANCE;
            }
            if (resultSize == 1) {
                Object lastElement;
                if (iterable instanceof List) {
                    lastElement = last((List) iterable);
                } else {
                    // A non-List Collection has no index, so its last element is found by walking
                    // the whole iterator.
                    Iterator it = iterable.iterator();
                    if (!it.hasNext()) {
                        throw new NoSuchElementException("Collection is empty.");
                    }
                    lastElement = it.next();
                    while (it.hasNext()) {
                        lastElement = it.next();
                    }
                }
                return UtilsKt.singletonListOf(lastElement);
            }
            arrayList = new ArrayList(resultSize);
            // RandomAccess lists are copied by index starting at i; other lists open a
            // listIterator at position i, so the skipped prefix is never added.
            if (iterable instanceof List) {
                if (iterable instanceof RandomAccess) {
                    List list = (List) iterable;
                    int size = list.size();
                    for (int index = i; index < size; index++) {
                        arrayList.add(list.get(index));
                    }
                } else {
                    Iterator it = ((List) iterable).listIterator(i);
                    while (it.hasNext()) {
                        arrayList.add(it.next());
                    }
                }
                return arrayList;
            }
        } else {
            // A plain Iterable has no known size, so the list grows as elements arrive.
            arrayList = new ArrayList();
        }
        // Also reached by non-List Collections with at least two elements left: the first i
        // elements are counted off, the rest appended, and the result goes through
        // optimizeReadOnlyList because a plain Iterable may leave 0 or 1 elements.
        int skipped = 0;
        for (Object obj : iterable) {
            if (skipped >= i) {
                arrayList.add(obj);
            } else {
                skipped++;
            }
        }
        return UtilsKt.optimizeReadOnlyList(arrayList);
    }

    /**
     * Copies into a list chosen by size: 0 gives the shared EmptyList, 1 a singleton list, and
     * more a fresh ArrayList. A non-Collection is first collected in full and the result passed
     * through optimizeReadOnlyList.
     */
    public static List toList(Iterable iterable) {
        UtilsKt.checkParameterIsNotNull("<this>", iterable);
        if (!(iterable instanceof Collection)) {
            return UtilsKt.optimizeReadOnlyList(toMutableList(iterable));
        }
        Collection collection = (Collection) iterable;
        int size = collection.size();
        if (size == 0) {
            return EmptyList.INSTANCE;
        }
        if (size != 1) {
            return toArrayList(collection);
        }
        // A List's single element is read at index 0; other collections take it from their
        // iterator.
        if (iterable instanceof List) {
            return UtilsKt.singletonListOf(((List) iterable).get(0));
        }
        return UtilsKt.singletonListOf(collection.iterator().next());
    }

    public static ArrayList toArrayList(Collection collection) {
        UtilsKt.checkParameterIsNotNull("<this>", collection);
        return new ArrayList(collection);
    }

    /**
     * The array is sized from list.size() up front. Each element must be a Number and is narrowed
     * with intValue(), so a Long above Integer.MAX_VALUE wraps; a null element throws
     * NullPointerException and a non-Number throws ClassCastException.
     */
    public static int[] toIntArray(List list) {
        int[] values = new int[list.size()];
        Iterator it = list.iterator();
        int i = 0;
        while (it.hasNext()) {
            values[i] = ((Number) it.next()).intValue();
            i++;
        }
        return values;
    }

    /**
     * Returns a new ArrayList the caller may change. A Collection is copied in one step; any other
     * Iterable is appended element by element through addAllInto.
     */
    public static List toMutableList(Iterable iterable) {
        UtilsKt.checkParameterIsNotNull("<this>", iterable);
        if (iterable instanceof Collection) {
            return toArrayList((Collection) iterable);
        }
        ArrayList arrayList = new ArrayList();
        addAllInto(iterable, arrayList);
        return arrayList;
    }

    /**
     * Returns a new list with the receiver's elements followed by those of iterable. When iterable
     * is a Collection, the capacity is the sum of both sizes, so the two addAll calls fit without
     * regrowing; otherwise the copy of the receiver is extended through
     * CollectionUtilsKt.addAllTo.
     */
    public static ArrayList plus(Collection collection, Iterable iterable) {
        UtilsKt.checkParameterIsNotNull("<this>", collection);
        UtilsKt.checkParameterIsNotNull("elements", iterable);
        if (iterable instanceof Collection) {
            Collection elements = (Collection) iterable;
            ArrayList arrayList = new ArrayList(elements.size() + collection.size());
            arrayList.addAll(collection);
            arrayList.addAll(elements);
            return arrayList;
        }
        ArrayList result = new ArrayList(collection);
        CollectionUtilsKt.addAllTo(iterable, result);
        return result;
    }

    public static ArrayList plusElement(Collection collection, Object obj) {
        UtilsKt.checkParameterIsNotNull("<this>", collection);
        ArrayList arrayList = new ArrayList(collection.size() + 1);
        arrayList.addAll(collection);
        arrayList.add(obj);
        return arrayList;
    }

    /**
     * Same as toIntArray but widens or narrows each Number with longValue().
     */
    public static long[] toLongArray(ArrayList arrayList) {
        long[] values = new long[arrayList.size()];
        Iterator it = arrayList.iterator();
        int i = 0;
        while (it.hasNext()) {
            values[i] = ((Number) it.next()).longValue();
            i++;
        }
        return values;
    }

    /**
     * Lists use their own indexOf; other iterables are scanned with UtilsKt.areEqual, counting
     * positions, and -1 means absent.
     */
    public static int indexOfElement(Iterable iterable, Object obj) {
        int i = 0;
        UtilsKt.checkParameterIsNotNull("<this>", iterable);
        if (iterable instanceof List) {
            return ((List) iterable).indexOf(obj);
        }
        for (Object element : iterable) {
            // The counter turns negative only after wrapping past Integer.MAX_VALUE, and then
            // UtilsKt.throwIndexOverflow is called.
            if (i < 0) {
                UtilsKt.throwIndexOverflow();
                throw null;
            }
            if (UtilsKt.areEqual(obj, element)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Appends in iteration order; a Set target drops duplicates by its own equals and hashCode.
     */
    public static final void addAllInto(Iterable iterable, AbstractCollection abstractCollection) {
        UtilsKt.checkParameterIsNotNull("<this>", iterable);
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            abstractCollection.add(it.next());
        }
    }

    /**
     * Writes prefix, the elements joined by separator, then postfix; each element is formatted by
     * AppContextHolder.appendValue with valueTransform. The prefix is not a parameter: it is "["
     * unless bit 2 is set. With i = 7 and elements 1, 2, 3, the result is "1, 2, 3". Any Throwable
     * leaves unchanged through sneakyThrow.
     */
    public static String joinToString(Iterable iterable, String separator, String postfix, ValueTransform valueTransform, int i) {
        try {
            // bits of i select the default value of the matching argument
            if ((i & 1) != 0) {
                separator = ", ";
            }
            String prefix = (i & 2) != 0 ? "" : "[";
            if ((i & 4) != 0) {
                postfix = "";
            }
            if ((i & 32) != 0) {
                valueTransform = null;
            }
            UtilsKt.checkParameterIsNotNull("<this>", iterable);
            StringBuilder sb = new StringBuilder();
            sb.append((CharSequence) prefix);
            int count = 0;
            for (Object obj : iterable) {
                // Counting before the test puts the separator before every element except the
                // first.
                count++;
                if (count > 1) {
                    sb.append((CharSequence) separator);
                }
                AppContextHolder.appendValue(sb, obj, valueTransform);
            }
            sb.append((CharSequence) postfix);
            return sb.toString();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Returns null for an empty Iterable. The first element is kept and replaced only by a
     * strictly greater one, so among equal maxima the earliest wins; elements that are not
     * Comparable throw ClassCastException.
     */
    public static Comparable max(Iterable iterable) {
        UtilsKt.checkParameterIsNotNull("<this>", iterable);
        Iterator it = iterable.iterator();
        if (!it.hasNext()) {
            return null;
        }
        Comparable comparable = (Comparable) it.next();
        while (it.hasNext()) {
            Comparable candidate = (Comparable) it.next();
            if (comparable.compareTo(candidate) < 0) {
                comparable = candidate;
            }
        }
        return comparable;
    }

    /**
     * Zero or one element goes through toList. Otherwise the elements are copied into a Comparable
     * array, so a non-Comparable element fails during toArray, and sorted in natural order with
     * the stable Arrays.sort; the source collection is left unchanged.
     */
    public static List sorted(Collection collection) {
        UtilsKt.checkParameterIsNotNull("<this>", collection);
        if (collection.size() <= 1) {
            return toList(collection);
        }
        Object[] array = collection.toArray(new Comparable[0]);
        Comparable[] comparables = (Comparable[]) array;
        UtilsKt.checkParameterIsNotNull("<this>", comparables);
        if (comparables.length > 1) {
            Arrays.sort(comparables);
        }
        return ListUtils.asList(array);
    }

    /**
     * A Collection is copied to an array and sorted with the stable Arrays.sort using comparator,
     * then wrapped by ListUtils.asList. Any other Iterable is collected into a mutable list, which
     * ListSorter.sort orders in place and which is returned as is.
     */
    public static List sortedWith(Iterable iterable, Comparator comparator) {
        UtilsKt.checkParameterIsNotNull("<this>", iterable);
        if (iterable instanceof Collection) {
            Collection collection = (Collection) iterable;
            if (collection.size() <= 1) {
                return toList(iterable);
            }
            Object[] array = collection.toArray(new Object[0]);
            UtilsKt.checkParameterIsNotNull("<this>", array);
            if (array.length > 1) {
                Arrays.sort(array, comparator);
            }
            return ListUtils.asList(array);
        }
        List mutableList = toMutableList(iterable);
        ListSorter.sort(mutableList, comparator);
        return mutableList;
    }

    /**
     * Splits list into consecutive chunks of i elements, the last possibly shorter. With 7
     * elements and i = 3, chunks start at 0, 3 and 6 and hold 3, 3 and 1 elements. Lists without
     * RandomAccess go through AppContextHolder.chunkedIterator with size and step both i.
     */
    public static ArrayList chunked(int i, List list) {
        if (!(i > 0)) {
            throw new IllegalArgumentException(StringUtils.joinWithInt(i, "size ", " must be greater than zero.").toString());
        }
        if (!(list instanceof RandomAccess)) {
            ArrayList arrayList = new ArrayList();
            Iterator chunkedIterator = AppContextHolder.chunkedIterator(list.iterator(), i, i);
            while (chunkedIterator.hasNext()) {
                arrayList.add((List) chunkedIterator.next());
            }
            return arrayList;
        }
        int size = list.size();
        // Capacity is the ceiling of size / i: 7 / 3 = 2, plus 1 for the remainder, gives 3.
        ArrayList chunks = new ArrayList(((size % i != 0 ? 1 : 0) + (size / i)));
        int start = 0;
        // The start >= 0 test ends the loop if start += i overflows int.
        while (start >= 0 && start < size) {
            int chunkSize = size - start;
            if (i <= chunkSize) {
                chunkSize = i;
            }
            ArrayList chunk = new ArrayList(chunkSize);
            for (int offset = 0; offset < chunkSize; offset++) {
                chunk.add(list.get(offset + start));
            }
            chunks.add(chunk);
            start += i;
        }
        return chunks;
    }

    /**
     * A Collection answers through its own contains, so a HashSet uses hashing; other iterables
     * fall back to the linear scan in indexOfElement.
     */
    public static boolean containsElement(Iterable iterable, Object obj) {
        UtilsKt.checkParameterIsNotNull("<this>", iterable);
        return iterable instanceof Collection ? ((Collection) iterable).contains(obj) : indexOfElement(iterable, obj) >= 0;
    }

    /**
     * Lists go through first and throw "List is empty."; other iterables throw "Collection is
     * empty." when the iterator yields nothing.
     */
    public static Object firstOf(Iterable iterable) {
        UtilsKt.checkParameterIsNotNull("<this>", iterable);
        if (iterable instanceof List) {
            return first((List) iterable);
        }
        Iterator it = iterable.iterator();
        if (it.hasNext()) {
            return it.next();
        }
        throw new NoSuchElementException("Collection is empty.");
    }

    /**
     * Returns null for an empty collection; a null first element also returns null, so the two
     * cases look the same to the caller.
     */
    public static Object firstOrNull(Collection collection) {
        UtilsKt.checkParameterIsNotNull("<this>", collection);
        if (collection instanceof List) {
            List list = (List) collection;
            if (!list.isEmpty()) {
                return list.get(0);
            }
            return null;
        }
        Iterator it = collection.iterator();
        if (it.hasNext()) {
            return it.next();
        }
        return null;
    }

    public static Object firstOrNullList(List list) {
        UtilsKt.checkParameterIsNotNull("<this>", list);
        if (list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    /**
     * Duplicates are removed by a LinkedHashSet, which keeps each value at its first position;
     * toList then picks the empty, singleton or ArrayList form.
     */
    public static List distinct(List list) {
        UtilsKt.checkParameterIsNotNull("<this>", list);
        return toList(toLinkedSet(list));
    }

    public static int indexOfList(List list, Object obj) {
        UtilsKt.checkParameterIsNotNull("<this>", list);
        return list.indexOf(obj);
    }

    /**
     * Returns an insertion-ordered set; a repeated value keeps the position of its first
     * occurrence.
     */
    public static Set toLinkedSet(Iterable iterable) {
        UtilsKt.checkParameterIsNotNull("<this>", iterable);
        if (iterable instanceof Collection) {
            return new LinkedHashSet((Collection) iterable);
        }
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        addAllInto(iterable, linkedHashSet);
        return linkedHashSet;
    }

    /**
     * A Collection of size 0 gives the shared EmptySet, size 1 a set from
     * AppContextHolder.singletonSet, and larger sizes a LinkedHashSet presized by
     * AppContextHolder.hashMapCapacity. Duplicates can leave that set smaller than the source: two
     * equal values give a one-element LinkedHashSet. A plain Iterable is collected first and
     * passed to AppContextHolder.simplifySet.
     */
    public static Set toSet(Iterable iterable) {
        UtilsKt.checkParameterIsNotNull("<this>", iterable);
        if (!(iterable instanceof Collection)) {
            LinkedHashSet linkedHashSet = new LinkedHashSet();
            addAllInto(iterable, linkedHashSet);
            return AppContextHolder.simplifySet(linkedHashSet);
        }
        Collection collection = (Collection) iterable;
        int size = collection.size();
        if (size == 0) {
            return EmptySet.INSTANCE;
        }
        if (size != 1) {
            LinkedHashSet set = new LinkedHashSet(AppContextHolder.hashMapCapacity(collection.size()));
            addAllInto(iterable, set);
            return set;
        }
        if (iterable instanceof List) {
            return AppContextHolder.singletonSet(((List) iterable).get(0));
        }
        return AppContextHolder.singletonSet(collection.iterator().next());
    }

    public static HashSet toHashSet(ArrayList arrayList) {
        // Capacity comes from CollectionUtils.sizeHint with 12 as the fallback, then
        // AppContextHolder.hashMapCapacity; the resulting set keeps no order.
        HashSet hashSet = new HashSet(AppContextHolder.hashMapCapacity(CollectionUtils.sizeHint(arrayList, 12)));
        addAllInto(arrayList, hashSet);
        return hashSet;
    }

    /**
     * Returns the first i elements. If i covers the whole collection, toList copies it; i == 1
     * gives a singleton of firstOf. Otherwise the iterator is read until count reaches i: for 10
     * elements and i = 3, three are added before the break.
     */
    public static List takeFirst(int i, Collection collection) {
        UtilsKt.checkParameterIsNotNull("<this>", collection);
        if (!(i >= 0)) {
            throw new IllegalArgumentException(StringUtils.joinWithInt(i, "Requested element count ", " is less than zero.").toString());
        }
        if (i == 0) {
            return EmptyList.INSTANCE;
        }
        if (i >= collection.size()) {
            return toList(collection);
        }
        if (i == 1) {
            return UtilsKt.singletonListOf(firstOf(collection));
        }
        ArrayList arrayList = new ArrayList(i);
        int count = 0;
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            arrayList.add(it.next());
            count++;
            if (count == i) {
                break;
            }
        }
        return UtilsKt.optimizeReadOnlyList(arrayList);
    }

    public static Object first(List list) {
        UtilsKt.checkParameterIsNotNull("<this>", list);
        if (list.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
        }
        return list.get(0);
    }

    public static Object lastOrNull(List list) {
        UtilsKt.checkParameterIsNotNull("<this>", list);
        if (list.isEmpty()) {
            return null;
        }
        return list.get(list.size() - 1);
    }

    public static Object last(List list) {
        UtilsKt.checkParameterIsNotNull("<this>", list);
        if (!list.isEmpty()) {
            // The index comes from UtilsKt.lastIndexOf; an empty list throws instead.
            return list.get(UtilsKt.lastIndexOf(list));
        }
        throw new NoSuchElementException("List is empty.");
    }

    public static Object getOrNull(int i, List list) {
        UtilsKt.checkParameterIsNotNull("<this>", list);
        // Negative or too-large indexes return null instead of throwing; a stored null also
        // returns null.
        if (i < 0 || i >= list.size()) {
            return null;
        }
        return list.get(i);
    }

    /**
     * Returns the last i elements in their original order. With 10 elements and i = 4, a
     * RandomAccess list is read at indexes 6 to 9, and any other list through a listIterator
     * opened at 6.
     */
    public static List takeLast(int i, List list) {
        if (!(i >= 0)) {
            throw new IllegalArgumentException(StringUtils.joinWithInt(i, "Requested element count ", " is less than zero.").toString());
        }
        if (i == 0) {
            return EmptyList.INSTANCE;
        }
        int size = list.size();
        if (i >= size) {
            return toList(list);
        }
        if (i == 1) {
            return UtilsKt.singletonListOf(last(list));
        }
        ArrayList arrayList = new ArrayList(i);
        if (list instanceof RandomAccess) {
            int listSize = list.size();
            for (int index = listSize - i; index < listSize; index++) {
                arrayList.add(list.get(index));
            }
        } else {
            Iterator it = list.listIterator(list.size() - i);
            while (it.hasNext()) {
                arrayList.add(it.next());
            }
        }
        return arrayList;
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable, checked or not,
        // propagates unchanged; the RuntimeException return type only lets callers write throw
        // sneakyThrow(th).
        throw (T) thrown;
    }
}
