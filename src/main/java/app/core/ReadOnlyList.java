package app.core;

import java.util.AbstractList;

/**
 * The base of read-only lists (Kotlin's AbstractList under the app's name): a subclass gives
 * {@link #getSize()} and {@code get}; every change throws.
 */
public abstract class ReadOnlyList extends AbstractList {
    /** The number of elements. */
    public abstract int getSize();

    @Override
    public final int size() {
        return getSize();
    }

    /** Callers iterate it as a MultiIterator (kind 0 walks a ReadOnlyList). */
    @Override
    public java.util.Iterator iterator() {
        return new MultiIterator(0, this);
    }
}
