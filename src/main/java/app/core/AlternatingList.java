package app.core;

import java.util.Objects;

/**
 * The keys (offset 0) or the values (offset 1) of an ImmutableMap's interleaved key/value array,
 * as a read-only list of size entries.
 */
public final class AlternatingList extends ImmutableList {
    public final transient Object[] alternatingKeysAndValues;
    public final transient int offset;
    public final transient int size;

    public AlternatingList(Object[] alternatingKeysAndValues, int offset, int size) {
        this.alternatingKeysAndValues = alternatingKeysAndValues;
        this.offset = offset;
        this.size = size;
    }

    @Override
    public final Object get(int index) {
        CommonUtils.checkElementIndex(index, this.size);
        Object element = this.alternatingKeysAndValues[index * 2 + this.offset];
        Objects.requireNonNull(element);
        return element;
    }

    @Override
    public final boolean isPartialView() {
        return true;
    }

    @Override
    public final int size() {
        return this.size;
    }
}
