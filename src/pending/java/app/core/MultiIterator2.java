/*
 * One iterator class serves three multimap views, chosen by kind, and each removal also keeps the
 * owning multimap's total size in step. The key and entry kinds wrap an iterator over the backing
 * map; on remove they clear the removed key's value collection and subtract its size. The value
 * kind walks one key's collection and refreshes the owner before each step to detect that
 * collection being replaced.
 */
package app.core;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

// kind 0 iterates AsMapView entries, kind 1 MapKeySetView2 keys, kind 2 BaseList values.
public class MultiIterator2 implements Iterator {
    public final int kind;
    public final Object owner;
    public final Iterator delegate;
    /**
     * Kind 0 keeps the last returned value collection here and kind 1 the last entry, both for
     * remove and null when there is none. Kind 2 keeps the collection snapshot that
     * checkForComodification compares against.
     */
    public Object current;

    public MultiIterator2(MapKeySetView2 mapKeySetView2, Iterator iterator) {
        this.kind = 1;
        this.owner = mapKeySetView2;
        this.delegate = iterator;
    }

    public MultiIterator2(BaseList baseList) {
        this.kind = 2;
        this.owner = baseList;
        this.current = baseList.elements;
        this.delegate = baseList.elements instanceof List ? ((List) baseList.elements).listIterator() : baseList.elements.iterator();
    }

    public MultiIterator2(BaseList baseList, ListIterator listIterator) {
        this.kind = 2;
        this.owner = baseList;
        this.current = baseList.elements;
        this.delegate = listIterator;
    }

    public MultiIterator2(AsMapView asMapView) {
        this.kind = 0;
        this.owner = asMapView;
        this.delegate = asMapView.backingMap.entrySet().iterator();
    }

    public void checkForComodification() {
        BaseList baseList = (BaseList) this.owner;
        // After refresh, an identity mismatch with the snapshot means the delegate no longer walks
        // the owner's current collection.
        baseList.refresh();
        if (baseList.elements != (Collection) this.current) {
            throw new ConcurrentModificationException();
        }
    }

    @Override
    public final boolean hasNext() {
        switch (this.kind) {
            case 0:
                return this.delegate.hasNext();
            case 1:
                return this.delegate.hasNext();
            default:
                checkForComodification();
                return this.delegate.hasNext();
        }
    }

    @Override
    public final Object next() {
        switch (this.kind) {
            case 0: {
                Map.Entry entry = (Map.Entry) this.delegate.next();
                this.current = (Collection) entry.getValue();
                // The value collection is remembered so that remove can clear it and subtract its
                // size.
                return ((AsMapView) this.owner).wrapEntry(entry);
            }
            case 1: {
                Map.Entry entry = (Map.Entry) this.delegate.next();
                this.current = entry;
                return entry.getKey();
            }
            default:
                checkForComodification();
                return this.delegate.next();
        }
    }

    @Override
    public final void remove() {
        switch (this.kind) {
            case 0: {
                // A second remove without a call to next fails, because current is reset to null
                // after each removal.
                if (this.current == null) {
                    throw new IllegalStateException("no calls to next() since the last call to remove()");
                }
                this.delegate.remove();
                ListMultimap multimap = ((AsMapView) this.owner).owner;
                // The total size drops by the removed key's value count, for example 10 minus 3
                // leaves 7. Clearing the collection afterwards empties it for anything still
                // holding a reference.
                multimap.size -= ((Collection) this.current).size();
                ((Collection) this.current).clear();
                this.current = null;
                return;
            }
            case 1: {
                Map.Entry entry = (Map.Entry) this.current;
                if (entry == null) {
                    throw new IllegalStateException("no calls to next() since the last call to remove()");
                }
                // The value collection is read from the entry before the entry leaves the map.
                Collection value = (Collection) entry.getValue();
                this.delegate.remove();
                ListMultimap multimap = ((MapKeySetView2) this.owner).multimap;
                multimap.size -= value.size();
                value.clear();
                this.current = null;
                return;
            }
            default: {
                this.delegate.remove();
                BaseList baseList = (BaseList) this.owner;
                // Removing one value lowers the total by one, and removeIfEmpty is called after
                // every such removal.
                baseList.multimap.size--;
                baseList.removeIfEmpty();
                return;
            }
        }
    }
}
