/*
 * Copies an ItemIterable into a List in the cheapest shape: the shared EmptyList for no items, a
 * one-element list from listOf for one item, and a new ArrayList otherwise.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class IterableUtils extends CollectionUtils {
    public static List toListOrSingle(ItemIterable itemIterable) {
        UtilsKt.checkParameterIsNotNull("<this>", itemIterable);
        Iterator it = itemIterable.iterator();
        if (!it.hasNext()) {
            return EmptyList.INSTANCE;
        }
        Object next = it.next();
        // A second hasNext check after the first item is what separates the single-item case from
        // the general one.
        if (!it.hasNext()) {
            return UtilsKt.listOf(next);
        }
        ArrayList result = new ArrayList();
        result.add(next);
        while (it.hasNext()) {
            result.add(it.next());
        }
        return result;
    }
}
