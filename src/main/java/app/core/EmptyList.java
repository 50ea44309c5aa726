/*
 * One shared immutable list of size zero; every accessor reflects that emptiness.
 */
package app.core;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * The shared read-only empty list (Kotlin's EmptyList under the app's name).
 */
public final class EmptyList extends AbstractList implements RandomAccess, Serializable {
    public static final EmptyList INSTANCE = new EmptyList();

    private EmptyList() {
    }

    @Override
    public Object get(int index) {
        throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + ".");
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        // Equal to any empty List of another class, as the List contract requires.
        return other instanceof java.util.List && ((java.util.List) other).isEmpty();
    }

    @Override
    public int hashCode() {
        // 1 is the List hash of no elements.
        return 1;
    }

    @Override
    public String toString() {
        return "[]";
    }

    /**
     * Deserializing yields the shared instance, not a copy.
     */
    private Object readResolve() {
        return INSTANCE;
    }
}
