package app.core;

import java.util.Iterator;

/**
 * Shared empty iterable that stays empty whatever take is given.
 */
public final class EmptyItems implements ItemIterable, DropTakeSequence {
    public static final EmptyItems EMPTY = new EmptyItems();

    @Override
    public final ItemIterable take(int i) {
        return EMPTY;
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }
}
