package app.core;

/**
 * Kotlin's array extensions ({@link ArrayUtils}) under the name some files use.
 */
public final class ArrayUtil extends ArrayUtils {
    private ArrayUtil() {
    }

    /** The numbers as an iterable (a read-only list view). */
    public static Iterable doublesAsIterable(double[] array) {
        return asList(array);
    }

    /** The numbers as an iterable (a read-only list view). */
    public static Iterable intsAsIterable(int[] array) {
        return asList(array);
    }
}
