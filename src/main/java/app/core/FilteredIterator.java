package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The elements of an iterator that the predicate accepts, found one ahead.
 */
public final class FilteredIterator extends UnmodifiableIterator {
    public final Iterator source;
    public final Predicate predicate;
    public Object next;
    /** -1 not looked ahead yet, 1 next holds an accepted element, 0 the source is exhausted. */
    public int state = -1;

    public FilteredIterator(Iterator source, Predicate predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    public final boolean hasNext() {
        if (this.state == -1) {
            this.state = 0;
            while (this.source.hasNext()) {
                Object element = this.source.next();
                if (this.predicate.apply(element)) {
                    this.next = element;
                    this.state = 1;
                    break;
                }
            }
        }
        return this.state == 1;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Object element = this.next;
        this.next = null;
        this.state = -1;
        return element;
    }
}
