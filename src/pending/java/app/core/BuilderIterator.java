package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator whose elements are made on demand by its step: each hasNext that finds nothing
 * buffered asks the step for the next element, until the step reports that it is done.
 */
public final class BuilderIterator implements Iterator {
    public WindowedStep nextStep;
    private Object next;
    private boolean hasBuffered;
    private boolean done;

    /** Called by the step with the element it made. */
    public void yield(Object value) {
        next = value;
        hasBuffered = true;
    }

    @Override
    public boolean hasNext() {
        if (!hasBuffered && !done) {
            if (!nextStep.advance()) {
                done = true;
            }
        }
        return hasBuffered;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Object value = next;
        next = null;
        hasBuffered = false;
        return value;
    }
}
