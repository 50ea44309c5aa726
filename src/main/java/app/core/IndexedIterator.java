/*
 * Walks a CompactHashMap by slot index, returning keys when kind is 0 and values for any other
 * kind. size is captured from the map at construction and lowered on each remove, and canRemove
 * allows at most one remove per next.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IndexedIterator implements Iterator, EmptyMarker4 {
    public int index;
    public boolean canRemove;
    public int size;
    public int kind;
    public CompactHashMap source;

    public IndexedIterator(int size) {
        this.size = size;
    }

    @Override
    public final boolean hasNext() {
        return index < size;
    }

    @Override
    public final Object next() {
        // An exhausted iterator throws NoSuchElementException instead of reading past the captured
        // size.
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        int idx = index;
        Object result;
        switch (kind) {
            case 0:
                result = source.keyAt(idx);
                break;
            default:
                result = source.valueAt(idx);
                break;
        }
        index++;
        canRemove = true;
        return result;
    }

    @Override
    public final void remove() {
        if (!canRemove) {
            throw new IllegalStateException("Call next() before removing an element.");
        }
        // The index steps back to the slot just returned, which is the slot passed to removeAt,
        // and size drops by one so hasNext counts against the smaller map.
        index--;
        switch (kind) {
            case 0: {
                CompactHashMap outer = source;
                int pos = index;
                outer.removeAt(pos);
                break;
            }
            default: {
                CompactHashMap outer = source;
                int pos = index;
                outer.removeAt(pos);
                break;
            }
        }
        size = size - 1;
        canRemove = false;
    }

    public IndexedIterator(CompactHashMap source, int kind) {
        this(source.size);
        this.kind = kind;
        this.source = source;
    }
}
