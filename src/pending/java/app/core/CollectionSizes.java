package app.core;

/**
 * Kotlin's collection extensions ({@link CollectionUtils}) under the name some files use.
 */
public final class CollectionSizes extends CollectionUtils {
    private CollectionSizes() {
    }
}
