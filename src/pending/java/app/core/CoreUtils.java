package app.core;

/**
 * Small shared helpers under the name some files use.
 */
public final class CoreUtils {
    private CoreUtils() {
    }

    /** Whether the two values are equal; two nulls are equal. */
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
