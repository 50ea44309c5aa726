package app.core;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * Argument and state checks under the shortened names some files use.
 */
public final class Jl {
    private Jl() {
    }

    /** The reference; throws NullPointerException with the message when it is null. */
    public static Object l(String message, Object reference) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    /** The reference; throws IllegalStateException when it is null. */
    public static Object k(Object reference) {
        if (reference == null) {
            throw new IllegalStateException();
        }
        return reference;
    }

    /** Throws IllegalArgumentException when the expression is false. */
    public static void g(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /** Throws IllegalArgumentException with the message when the expression is false. */
    public static void f(String message, boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    /** Throws IllegalStateException with the message when the expression is false. */
    public static void i(String message, boolean expression) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }

    /** The last element; throws when the list is empty. */
    public static Object D(List list) {
        if (list.isEmpty()) {
            throw new NoSuchElementException();
        }
        return list.get(list.size() - 1);
    }
}
