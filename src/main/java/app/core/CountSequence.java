/*
 * Caps a filtered source at a fixed number of items. take only ever narrows that cap, and
 * iteration is handed to a TakeIterator built over this object.
 */
package app.core;

import java.util.Iterator;

public final class CountSequence implements ItemIterable, DropTakeSequence {

    public final FilterSpec source;
    public final int count;

    public CountSequence(FilterSpec source, int count) {
        this.source = source;
        this.count = count;
        if (count < 0) {
            throw new IllegalArgumentException(("count must be non-negative, but was " + count + ".").toString());
        }
    }

    @Override
    public final ItemIterable take(int n) {
        // Taking at least count items changes nothing, so this instance is reused. For example,
        // with count 5, take(8) returns this and take(3) returns a new cap of 3.
        return n >= count ? this : new CountSequence(source, n);
    }

    @Override
    public final Iterator iterator() {
        return new TakeIterator(this);
    }
}
