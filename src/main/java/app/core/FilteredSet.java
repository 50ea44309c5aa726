/*
 * Presents a live view of delegate that holds only the elements passing predicate. Nothing is
 * copied, so each query walks the delegate again and changes on either side show through. Writes
 * go to the delegate. An add is refused with IllegalArgumentException unless the element passes.
 * clear, remove, removeAll and retainAll act only on elements that pass. Iteration is handed to
 * FilteredIterator.
 */
package app.core;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;
import java.util.Set;

public class FilteredSet extends AbstractCollection implements Set {
    public final Set delegate;
    public final Predicate predicate;

    public FilteredSet(Set set, Predicate predicate) {
        this.delegate = set;
        this.predicate = predicate;
    }

    @Override // java.util.Collection, java.util.Set
    public final boolean add(Object obj) {
        // An element that fails the predicate is rejected with an exception rather than a false
        // return.
        if (this.predicate.apply(obj)) {
            return this.delegate.add(obj);
        }
        throw new IllegalArgumentException();
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
    public final boolean addAll(Collection collection) {
        // Every element is checked before any is added, so one failing element leaves the delegate
        // unchanged.
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            if (!this.predicate.apply(it.next())) {
                throw new IllegalArgumentException();
            }
        }
        return this.delegate.addAll(collection);
    }

    @Override // java.util.Collection, java.util.Set
    public final void clear() {
        Iterable iterable = this.delegate;
        boolean z = iterable instanceof RandomAccess;
        Predicate predicate = this.predicate;
        // The in-place compaction below needs indexed access, which only a delegate that is also a
        // RandomAccess List offers. Any other delegate is cleared through its iterator.
        if (!z || !(iterable instanceof List)) {
            Iterator it = this.delegate.iterator();
            // Calling getClass on the predicate acts as a null check and throws
            // NullPointerException before anything is removed.
            predicate.getClass();
            while (it.hasNext()) {
                if (predicate.apply(it.next())) {
                    it.remove();
                }
            }
            return;
        }
        List list = (List) iterable;
        predicate.getClass();
        int i = 0;
        // Elements that fail the predicate are shifted down to index i and kept, while passing
        // ones are overwritten. Example: for [a, b, c, d] where a and c pass, b moves to 0 and d
        // to 1, i ends at 2, and the tail from index 2 is cleared, leaving [b, d].
        for (int i2 = 0; i2 < list.size(); i2++) {
            Object obj = list.get(i2);
            if (!predicate.apply(obj)) {
                if (i2 > i) {
                    try {
                        list.set(i, obj);
                    } catch (UnsupportedOperationException unused) {
                        Assertions.removeRemainingMatches(list, predicate, i, i2);
                        return;
                    } catch (IllegalArgumentException unused2) {
                        Assertions.removeRemainingMatches(list, predicate, i, i2);
                        return;
                    }
                }
                i++;
            }
        }
        list.subList(i, list.size()).clear();
    }

    @Override // java.util.Collection, java.util.Set
    public final boolean contains(Object obj) {
        Collection collection = this.delegate;
        boolean z = false;
        collection.getClass();
        try {
            // A delegate that rejects the argument's type or a null argument is treated as not
            // containing it.
            z = collection.contains(obj);
        } catch (ClassCastException unused) {
        } catch (NullPointerException unused2) {
        }
        if (z) {
            // An element found in the delegate still counts only if it passes the predicate.
            return this.predicate.apply(obj);
        }
        return false;
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
    public final boolean containsAll(Collection collection) {
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            if (!contains(it.next())) {
                return false;
            }
        }
        return true;
    }

    @Override // java.util.AbstractCollection, java.lang.Object, java.util.Collection, java.util.Set
    public final boolean equals(Object obj) {
        // Equality and the hash are delegated to CommonUtils helpers and computed over this
        // filtered view, not over the delegate.
        return CommonUtils.setsEqual(this, obj);
    }

    @Override // java.util.AbstractCollection, java.lang.Object, java.util.Collection, java.util.Set
    public final int hashCode() {
        return CommonUtils.sumHashCodes(this);
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final boolean isEmpty() {
        Iterator it = this.delegate.iterator();
        Predicate predicate = this.predicate;
        if (predicate == null) {
            throw new NullPointerException("predicate");
        }
        // i counts failing elements before the first passing one and becomes -1 when none passes.
        // The view is empty exactly when i is -1.
        int i = 0;
        while (true) {
            if (it.hasNext()) {
                if (!predicate.apply(it.next())) {
                    i++;
                } else {
                    break;
                }
            } else {
                i = -1;
                break;
            }
        }
        return !(i != -1);
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.lang.Iterable, java.util.Set
    public final Iterator iterator() {
        Iterator it = this.delegate.iterator();
        it.getClass();
        Predicate predicate = this.predicate;
        predicate.getClass();
        return new FilteredIterator(it, predicate);
    }

    @Override // java.util.Collection, java.util.Set
    public final boolean remove(Object obj) {
        // contains runs first, so an element the predicate rejects stays in the delegate even when
        // present.
        return contains(obj) && this.delegate.remove(obj);
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
    public final boolean removeAll(Collection collection) {
        Iterator it = this.delegate.iterator();
        boolean z = false;
        while (it.hasNext()) {
            Object next = it.next();
            // Only elements that pass the predicate and are in the argument are removed. The
            // result is true if any element was removed.
            if (this.predicate.apply(next) && collection.contains(next)) {
                it.remove();
                z = true;
            }
        }
        return z;
    }

    @Override // java.util.AbstractCollection, java.util.Collection, java.util.Set
    public final boolean retainAll(Collection collection) {
        Iterator it = this.delegate.iterator();
        boolean z = false;
        while (it.hasNext()) {
            Object next = it.next();
            // Retention is relative to the view: a passing element not in the argument is removed,
            // and failing elements stay whatever the argument holds.
            if (this.predicate.apply(next) && !collection.contains(next)) {
                it.remove();
                z = true;
            }
        }
        return z;
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final int size() {
        // The count walks the whole delegate on every call, so size costs linear time.
        Iterator it = this.delegate.iterator();
        int i = 0;
        while (it.hasNext()) {
            Object next = it.next();
            if (this.predicate.apply(next)) {
                i++;
            }
        }
        return i;
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final Object[] toArray() {
        // The array is built from the filtered iterator, so only passing elements appear in it.
        Iterator it = iterator();
        ArrayList arrayList = new ArrayList();
        while (it.hasNext()) {
            arrayList.add(it.next());
        }
        return arrayList.toArray();
    }

    @Override // java.util.AbstractCollection, java.util.Collection
    public final Object[] toArray(Object[] objArr) {
        Iterator it = iterator();
        ArrayList arrayList = new ArrayList();
        while (it.hasNext()) {
            arrayList.add(it.next());
        }
        return arrayList.toArray(objArr);
    }
}
