package app.core;

/**
 * Kotlin's collection extensions ({@link CollectionUtils}) under the name some files use.
 */
public final class CollectionUtil extends CollectionUtils {
    private CollectionUtil() {
    }
}
