/*
 * Iterates in one of two modes chosen by the constructor: mode 0 lazily maps each element of the
 * pair's first iterable through the transform held in its second, and mode 1 walks a view tree
 * depth-first, returning each view before its descendants. In mode 1, stack keeps the suspended
 * parent iterators and current is the iterator read next.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ViewTreeIterator implements Iterator, EmptyMarker4 {
    public final int mode;
    /**
     * Holds the PairIterable in mode 0 and the ArrayList of parent iterators in mode 1.
     */
    public final Object stack;
    public Iterator current;

    public ViewTreeIterator(PairIterable sequence) {
        this.mode = 0;
        this.stack = sequence;
        this.current = ((ItemIterable) sequence.first).iterator();
    }
    public ViewTreeIterator(MultiIterator viewGroup) {
        this.mode = 1;
        this.stack = new ArrayList();
        this.current = viewGroup;
    }

    @Override
    public final boolean hasNext() {
        switch (mode) {
            case 0:
                return current.hasNext();
            default:
                return current.hasNext();
        }
    }

    @Override
    public final Object next() {
        switch (mode) {
            case 0:
        return ((ValueTransform) ((PairIterable) stack).second).invoke(current.next());
            default:
        Object next = current.next();
        ArrayList stack = (ArrayList) this.stack;
        View view = (View) next;
        Iterator children = null;
        ViewGroup group;
        if (view instanceof ViewGroup) {
            group = (ViewGroup) view;
        } else {
            group = null;
        }
        if (group != null) {
            children = new MultiIterator(2, group);
        }
        // A leaf or empty group makes the walk climb instead of descend, and popping here keeps
        // hasNext a plain check of current. Example: root yields group A holding B, then C; after
        // A the root is pushed, after B A's iterator is empty so root is popped, and C follows.
        if (children == null || !children.hasNext()) {
            // Climb back up to the nearest parent iterator that still has views
            while (!current.hasNext() && !stack.isEmpty()) {
                current = (Iterator) ListUtils.last(stack);
                if (stack.isEmpty()) {
                    throw new NoSuchElementException("List is empty.");
                }
                stack.remove(UtilsKt.lastIndex(stack));
            }
        } else {
            stack.add(current);
            current = children;
        }
        return next;
        }
    }

    @Override
    public final void remove() {
        switch (mode) {
            case 0:
                throw new UnsupportedOperationException(
                        "Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException(
                        "Operation is not supported for read-only collection");
        }
    }
}
