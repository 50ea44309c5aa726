package app.core;

/**
 * Small Kotlin-runtime helpers under the name some files use.
 */
public final class IterableHelper {
    private IterableHelper() {
    }

    /** The first element, or {@code defaultValue} when there is none. */
    public static Object getFirst(Iterable iterable, Object defaultValue) {
        java.util.Iterator iterator = iterable.iterator();
        return iterator.hasNext() ? iterator.next() : defaultValue;
    }

    /** The last element; throws when there is none. */
    public static Object getLast(java.util.List list) {
        if (list.isEmpty()) {
            throw new java.util.NoSuchElementException();
        }
        return list.get(list.size() - 1);
    }
}
