package app.core;

/**
 * Kotlin's list builders and extensions ({@link ListUtils}) under the name some files use.
 */
public final class ListHelpers extends ListUtils {
    private ListHelpers() {
    }
}
