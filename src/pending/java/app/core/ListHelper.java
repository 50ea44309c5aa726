package app.core;

/**
 * Kotlin's list builders and extensions ({@link ListUtils}) under the name some files use.
 */
public final class ListHelper extends ListUtils {
    private ListHelper() {
    }
}
