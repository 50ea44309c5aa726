package app.core;

import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.SortedSet;

/**
 * FilteredSet over a sorted set (Guava's Sets.filter on a SortedSet; BaseModel.combineFilteredSet):
 * the view keeps the delegate's order, and its sub-views filter the delegate's sub-sets.
 */
public final class FilteredSortedSet extends FilteredSet implements SortedSet {

    public FilteredSortedSet(SortedSet delegate, Predicate predicate) {
        super(delegate, predicate);
    }

    @Override
    public final Comparator comparator() {
        return ((SortedSet) this.delegate).comparator();
    }

    @Override
    public final SortedSet subSet(Object fromElement, Object toElement) {
        return new FilteredSortedSet(((SortedSet) this.delegate).subSet(fromElement, toElement), this.predicate);
    }

    @Override
    public final SortedSet headSet(Object toElement) {
        return new FilteredSortedSet(((SortedSet) this.delegate).headSet(toElement), this.predicate);
    }

    @Override
    public final SortedSet tailSet(Object fromElement) {
        return new FilteredSortedSet(((SortedSet) this.delegate).tailSet(fromElement), this.predicate);
    }

    /** The first delegate element the predicate accepts. */
    @Override
    public final Object first() {
        Iterator it = iterator();
        if (!it.hasNext()) {
            throw new NoSuchElementException();
        }
        return it.next();
    }

    /** The last delegate element the predicate accepts, found by walking down the head sets. */
    @Override
    public final Object last() {
        SortedSet remaining = (SortedSet) this.delegate;
        while (true) {
            Object candidate = remaining.last();
            if (this.predicate.apply(candidate)) {
                return candidate;
            }
            remaining = remaining.headSet(candidate);
        }
    }
}
