package app.core;

/**
 * Kotlin's collection extensions ({@link CollectionUtils}) under the name some files use.
 */
public final class CollectionsExt extends CollectionUtils {
    private CollectionsExt() {
    }
}
