package app.core;

import java.io.Closeable;

/**
 * Equality and closing helpers under the shortened names some files use.
 */
public final class Ll {
    private Ll() {
    }

    /** Whether the two values are equal; two nulls are equal. */
    public static boolean m(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Same as {@link Closer#closeFinally}. */
    public static void suppress(Closeable closeable, Throwable cause) {
        Closer.closeFinally(closeable, cause);
    }
}
