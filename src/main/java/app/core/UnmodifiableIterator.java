package app.core;

import java.util.Iterator;

/**
 * An iterator that cannot remove (Guava's UnmodifiableIterator under the app's name).
 */
public abstract class UnmodifiableIterator implements Iterator {
    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
