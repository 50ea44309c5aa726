package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The base of the app's iterators, in one of two forms. Made without a source, it is Kotlin's
 * AbstractIterator: {@link #computeNext()} either stores the next element in {@code nextValue} and
 * sets {@code state} to 1 (ready), or sets {@code state} to 2 (done). Made over a source iterator,
 * it is Guava's TransformedIterator: each element of the source passes through
 * {@link #transform(Object)}.
 */
public abstract class BaseIterator implements Iterator {
    /** 0 not computed, 1 ready, 2 done, 3 failed (computeNext threw). */
    public int state;
    /** The element computeNext produced. */
    public Object nextValue;
    /** The iterator whose elements are transformed, or null. */
    public final Iterator source;

    protected BaseIterator() {
        this.source = null;
    }

    protected BaseIterator(Iterator source) {
        if (source == null) {
            throw new NullPointerException();
        }
        this.source = source;
    }

    /** Computes the next element into {@code nextValue} and sets {@code state}; see the class comment. */
    public void computeNext() {
        state = 2;
    }

    /** The element given for a source element; unchanged unless a subclass says otherwise. */
    public Object transform(Object element) {
        return element;
    }

    @Override
    public boolean hasNext() {
        if (source != null) {
            return source.hasNext();
        }
        switch (state) {
            case 1:
                return true;
            case 2:
                return false;
            case 3:
                throw new IllegalStateException();
            default:
                state = 3;
                computeNext();
                return state == 1;
        }
    }

    @Override
    public Object next() {
        if (source != null) {
            return transform(source.next());
        }
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        state = 0;
        Object value = nextValue;
        nextValue = null;
        return value;
    }

    @Override
    public void remove() {
        if (source == null) {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
        source.remove();
    }
}
