package app.core;

import java.util.Collection;
import java.util.List;
import java.util.RandomAccess;

/**
 * Type tests on collections.
 */
public final class CollectionChecks {
    private CollectionChecks() {
    }

    /** Whether the elements are a collection, whose size and array are known without iterating. */
    public static boolean isNonNull(Object elements) {
        return elements instanceof Collection;
    }

    /** Whether the list reads by index in constant time. */
    public static boolean isRandomAccess(List list) {
        return list instanceof RandomAccess;
    }
}
