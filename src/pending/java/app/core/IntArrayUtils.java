package app.core;

/**
 * Kotlin's array extensions ({@link ArrayUtils}) under the name some files use.
 */
public final class IntArrayUtils extends ArrayUtils {
    private IntArrayUtils() {
    }
}
