/*
 * Iterator over exactly one value. next() returns the stored value once and replaces it with
 * END_SENTINEL; after that, hasNext() is false and next() throws NoSuchElementException.
 */
package app.core;

import java.util.NoSuchElementException;

public final class SingleUseIterator extends UnmodifiableIterator {
    // Marks that the single value has already been returned
    public static final Object END_SENTINEL = new Object();
    /**
     * Any value is returned once, including null, because only the sentinel ends iteration.
     */
    public Object value;

    public SingleUseIterator(Object second) {
        this.value = second;
    }

    @Override
    public final boolean hasNext() {
        return this.value != END_SENTINEL;
    }

    @Override
    public final Object next() {
        Object result = this.value;
        Object obj = END_SENTINEL;
        if (result != obj) {
            this.value = obj;
            return result;
        } else {
            throw new NoSuchElementException();
        }
    }
}
