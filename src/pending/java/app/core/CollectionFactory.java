package app.core;

/**
 * Small Kotlin-runtime helpers under the name some files use.
 */
public final class CollectionFactory {
    private CollectionFactory() {
    }

    /** A read-only list of the one element. */
    public static java.util.List listOf(Object element) {
        return java.util.Collections.singletonList(element);
    }

    /** A map of the pairs, in their order. */
    public static java.util.Map mapOf(SaveResult... pairs) {
        return MapHelpers.linkedMapOf(pairs);
    }
}
