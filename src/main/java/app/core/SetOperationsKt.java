/*
 * Set arithmetic that leaves its inputs unchanged and keeps the receiver's iteration order.
 * minusElement drops the element equal to the given one, minusElements drops every member of an
 * Iterable, and plusElements joins two sets. minusElement and plusElements always build a new
 * LinkedHashSet, while minusElements with an empty argument returns CollectionsKt.toSet of the
 * receiver instead.
 */
package app.core;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class SetOperationsKt extends AppContextHolder {

    public static LinkedHashSet minusElement(Set set, Object element) {
        UtilsKt.checkParameterIsNotNull("<this>", set);
        LinkedHashSet linkedHashSet = new LinkedHashSet(hashMapCapacity(set.size()));
        boolean removed = false;
        for (Object obj : set) {
            boolean keep = true;
            // The removed flag stops the comparison after the first match; since a Set holds no
            // equal duplicates, at most one element is dropped.
            if (!removed && UtilsKt.areEqual(obj, element)) {
                removed = true;
                keep = false;
            }
            if (keep) {
                linkedHashSet.add(obj);
            }
        }
        return linkedHashSet;
    }

    public static Set minusElements(Set set, Iterable elements) {
        UtilsKt.checkParameterIsNotNull("<this>", set);
        UtilsKt.checkParameterIsNotNull("elements", elements);
        // A non-Collection Iterable is copied to a list once, so it can be tested for emptiness
        // and then searched.
        Collection collection = elements instanceof Collection ? (Collection) elements : CollectionsKt.toList(elements);
        if (collection.isEmpty()) {
            return CollectionsKt.toSet(set);
        }
        // A Set argument is probed through its own contains for each element; other collections go
        // through removeAll, so {1,2,3} minus [2,2] gives {1,3}.
        if (collection instanceof Set) {
            LinkedHashSet linkedHashSet = new LinkedHashSet();
            for (Object obj : set) {
                if (!((Set) collection).contains(obj)) {
                    linkedHashSet.add(obj);
                }
            }
            return linkedHashSet;
        }
        LinkedHashSet linkedHashSet2 = new LinkedHashSet(set);
        linkedHashSet2.removeAll(collection);
        return linkedHashSet2;
    }

    public static LinkedHashSet plusElements(Set a, Set elements) {
        UtilsKt.checkParameterIsNotNull("<this>", a);
        UtilsKt.checkParameterIsNotNull("elements", elements);
        Integer integer = Integer.valueOf(elements.size());
        LinkedHashSet linkedHashSet = new LinkedHashSet(hashMapCapacity(a.size() + integer.intValue()));
        linkedHashSet.addAll(a);
        CollectionUtilsKt.addAllTo(elements, linkedHashSet);
        return linkedHashSet;
    }
}
