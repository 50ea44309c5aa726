package app.core;

/**
 * Small Kotlin-runtime helpers under the name some files use.
 */
public final class ListMutations {
    private ListMutations() {
    }

    /** Removes the elements the predicate accepts (returns true for); whether any was removed. */
    public static boolean removeAll(java.util.List list, ValueTransform predicate) {
        boolean removed = false;
        java.util.Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            if (((Boolean) predicate.invoke(iterator.next())).booleanValue()) {
                iterator.remove();
                removed = true;
            }
        }
        return removed;
    }
}
