package app.core;

import java.util.Iterator;

/**
 * A lazy sequence built from two parts: the items of the sequence in first, each mapped through
 * the transform in second (kind 1). FileTreeWalker reads the same two parts as a file walk's root
 * File and TraversalOrder.
 */
public final class PairIterable implements ItemIterable {
    public final Object first;
    public final Object second;
    public final int kind;

    public PairIterable(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final Iterator iterator() {
        return new ViewTreeIterator(this);
    }
}
