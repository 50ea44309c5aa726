/*
 * Exposes a shared constant zero; the static block also builds two objects and discards them.
 */
package app.core;

import java.util.WeakHashMap;

public abstract class DefaultValues {
    public static final int zero;

    static {
        zero = 0;
        new ThreadLocal<>();
        new WeakHashMap<>(0);
    }
}
