package app.core;

/**
 * Kotlin's collection extensions ({@link CollectionUtils}) under the name some files use.
 */
public final class CollectionExt extends CollectionUtils {
    private CollectionExt() {
    }
}
