package app.core;

import java.util.Iterator;

/**
 * A lazy sequence built from two parts. Kind 1: the items of the sequence in first, each mapped
 * through the transform in second. Other kinds: the files under the root File in first, walked in
 * the TraversalOrder in second.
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
        switch (this.kind) {
            case 1:
                return new ViewTreeIterator(this);
            default:
                return new FileTreeWalker(this);
        }
    }
}
