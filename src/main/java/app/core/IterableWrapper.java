package app.core;

import java.util.Iterator;

/**
 * Kind 0 delegates to an Iterable, kind 1 to a generator, kind 2 pairs each item of a source
 * sequence with its index (IndexedValue), and any other kind iterates the lines of a
 * BufferedReader.
 */
public final class IterableWrapper implements ItemIterable {
    public final int kind;
    public final Object source;

    public IterableWrapper(int i, Object obj) {
        this.kind = i;
        this.source = obj;
    }

    @Override
    public final Iterator iterator() {
        int i = this.kind;
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    return new LineIterator(this);
                }
                return new MappingIterator(((ItemIterable) this.source).iterator());
            }
            return new GeneratorIterator(this);
        }
        return ((Iterable) this.source).iterator();
    }

    /**
     * Always produces kind 1, iterating via the given task.
     */
    public IterableWrapper(DispatchTask2 dispatchTask2) {
        this.kind = 1;
        SequenceStepper stepper = SequenceStepper.INSTANCE;
        this.source = dispatchTask2;
    }
}
