package app.core;

/**
 * Kotlin's collection extensions ({@link CollectionUtils}) under the shortened names some files
 * use.
 */
public final class N8 extends CollectionUtils {
    private N8() {
    }

    /** Same as {@link CollectionUtils#collectionSizeOrDefault}. */
    public static int C(Iterable iterable, int defaultSize) {
        return collectionSizeOrDefault(iterable, defaultSize);
    }
}
