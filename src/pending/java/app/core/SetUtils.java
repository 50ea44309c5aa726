package app.core;

/**
 * Kotlin's set plus and minus ({@link SetHelpers}) under the name some files use.
 */
public final class SetUtils {
    private SetUtils() {
    }

    /** A new set of the set's elements and then the iterable's. */
    public static java.util.LinkedHashSet plus(java.util.Set set, Iterable elements) {
        return SetHelpers.plus(set, elements);
    }

    /** A new set of the set's elements that are not among {@code elements}. */
    public static java.util.LinkedHashSet minus(java.util.Set set, Iterable elements) {
        return SetHelpers.minus(set, elements);
    }
}
