package app.core;

import java.util.Iterator;

/**
 * The items of a sequence for which predicate gives matchValue (true keeps the items it accepts,
 * false the ones it rejects), produced lazily.
 */
public final class FilterSpec implements ItemIterable {
    public final ItemIterable items;
    public final boolean matchValue;
    public final ValueTransform predicate;

    public FilterSpec(ItemIterable items, boolean matchValue, ValueTransform predicate) {
        this.items = items;
        this.matchValue = matchValue;
        this.predicate = predicate;
    }

    @Override
    public final Iterator iterator() {
        return new FilteringIterator(this);
    }
}
