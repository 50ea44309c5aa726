package app.core;

/**
 * Kotlin's array extensions ({@link ArrayUtils}) under the name some files use.
 */
public final class ArrayExtensions extends ArrayUtils {
    private ArrayExtensions() {
    }
}
