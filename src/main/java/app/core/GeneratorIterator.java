package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Read-only iterator of a generated sequence (IterableWrapper kind 1, what Regex.findAll makes):
 * the first item comes from the sequence's source function, each later one from SequenceStepper
 * applied to the item before; the first null ends the sequence.
 */
public final class GeneratorIterator implements Iterator, EmptyMarker4 {
    public final IterableWrapper sequence;
    public Object nextItem;
    /** -2 before the first item, -1 when the next item is not computed yet, 0 at the end, 1 when nextItem holds it. */
    public int nextState = -2;

    public GeneratorIterator(IterableWrapper sequence) {
        this.sequence = sequence;
    }

    public final void calcNext() {
        this.nextItem = this.nextState == -2 ? ((ItemSource) this.sequence.source).invoke() : SequenceStepper.INSTANCE.invoke(this.nextItem);
        this.nextState = this.nextItem == null ? 0 : 1;
    }

    @Override
    public final boolean hasNext() {
        if (this.nextState < 0) {
            calcNext();
        }
        return this.nextState == 1;
    }

    /** The item is kept after it is handed out: the next one is computed from it. */
    @Override
    public final Object next() {
        if (this.nextState < 0) {
            calcNext();
        }
        if (this.nextState == 0) {
            throw new NoSuchElementException();
        }
        Object result = this.nextItem;
        this.nextState = -1;
        return result;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
