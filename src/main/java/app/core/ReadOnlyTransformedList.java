package app.core;

import java.util.AbstractList;
import java.util.List;
import java.util.RandomAccess;

/**
 * Live view of a random-access list with each element passed through mapper as it is read
 * (Guava's Lists.transform for random-access lists; BaseModel.wrapList). Nothing is copied;
 * removals go to the backing list, additions and set are not supported.
 */
public final class ReadOnlyTransformedList extends AbstractList implements RandomAccess {
    public final List fromList;
    public final Mapper2 mapper;

    public ReadOnlyTransformedList(List fromList, Mapper2 mapper) {
        this.fromList = fromList;
        this.mapper = mapper;
    }

    @Override
    public final Object get(int index) {
        return this.mapper.apply(this.fromList.get(index));
    }

    @Override
    public final int size() {
        return this.fromList.size();
    }

    @Override
    public final boolean isEmpty() {
        return this.fromList.isEmpty();
    }

    @Override
    public final Object remove(int index) {
        return this.mapper.apply(this.fromList.remove(index));
    }

    @Override
    public final void clear() {
        this.fromList.clear();
    }
}
