/*
 * Removes the list elements that match a predicate, compacting in place for random-access lists
 * and removing through the iterator otherwise, and copies an iterable into a collection.
 */
package app.core;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

public abstract class CollectionUtilsKt extends ListSorter {
    /**
     * Returns true only when at least one element was removed.
     */
    public static boolean removeAllMatching(List list, ValueTransform predicate) {
        UtilsKt.checkParameterIsNotNull("<this>", list);
        boolean result = false;
        // Random-access path: kept elements are shifted left with set, so index counts the
        // survivors; for [a, b, c, d] with only b matching, c moves to 1, d moves to 2, and index
        // ends at 3.
        if (list instanceof RandomAccess) {
            int index = 0;
            int i = UtilsKt.lastIndexOf(list);
            if (i >= 0) {
                int numberTracker = 0;
                while (true) {
                    int count = numberTracker + 1;
                    Object element = list.get(numberTracker);
                    if (!((Boolean) predicate.invoke(element)).booleanValue()) {
                        if (index != numberTracker) {
                            list.set(index, element);
                        }
                        index++;
                    }
                    if (numberTracker == i) {
                        break;
                    }
                    numberTracker = count;
                }
            }
            if (index < list.size()) {
                // Trailing slots are removed from the last index downward, so each remove acts at
                // the end and no element has to shift.
                for (int s = UtilsKt.lastIndexOf(list); s >= index; s--) {
                    list.remove(s);
                }
                return true;
            }
        } else {
            AppContextHolder.asMutableIterable(list);
            Iterator iterator = list.iterator();
            boolean isRemoved = false;
            while (iterator.hasNext()) {
                if (((Boolean) predicate.invoke(iterator.next())).booleanValue()) {
                    iterator.remove();
                    isRemoved = true;
                }
            }
            return isRemoved;
        }
        return result;
    }

    public static void addAllTo(Iterable elements, AbstractCollection collection) {
        UtilsKt.checkParameterIsNotNull("elements", elements);
        // A Collection is added with one addAll call; any other iterable is added element by
        // element.
        if (elements instanceof Collection) {
            collection.addAll((Collection) elements);
            return;
        }
        for (Object obj : elements) {
            collection.add(obj);
        }
    }
}
