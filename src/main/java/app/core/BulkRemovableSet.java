/*
 * An abstract set base whose removeAll loops over whichever side is smaller, and whose removeAll
 * and retainAll both reject a null collection up front.
 */
package app.core;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public abstract class BulkRemovableSet extends AbstractSet {
    @Override // java.util.AbstractCollection, java.util.Collection
    public boolean removeAll(Collection collection) {
        // Calling getClass on null throws NullPointerException, so a null argument fails even when
        // this set is empty.
        collection.getClass();
        // For a larger Set argument, walking this set needs fewer steps; for example, 3 elements
        // here against 1000 there means 3 contains calls instead of 1000 removes.
        if ((collection instanceof Set) && collection.size() > size()) {
            boolean z = false;
            Iterator it = iterator();
            while (it.hasNext()) {
                if (collection.contains(it.next())) {
                    it.remove();
                    z = true;
                }
            }
            return z;
        }
        boolean z2 = false;
        for (Object obj : collection) {
            z2 |= remove(obj);
        }
        return z2;
    }

    @Override // java.util.AbstractSet, java.util.AbstractCollection, java.util.Collection
    public boolean retainAll(Collection collection) {
        collection.getClass();
        return super.retainAll(collection);
    }
}
