package app.core;

import java.util.ArrayList;

/**
 * Kotlin's collection extensions ({@link CollectionUtils}) under the name some files use.
 */
public final class ListOps extends CollectionUtils {
    private ListOps() {
    }

    /** A new list of the collection's elements followed by {@code element}. */
    public static ArrayList plusElement(java.util.Collection collection, Object element) {
        ArrayList result = new ArrayList(collection.size() + 1);
        result.addAll(collection);
        result.add(element);
        return result;
    }
}
