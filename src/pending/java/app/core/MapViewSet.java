/*
 * A Set view whose behavior is chosen by kind: kinds 0 and 1 show a CompactMapBase's entries and
 * keys, handing each call to delegateMap() when it returns non-null and working on the map's own
 * arrays otherwise. Other kinds show an i2 map's entries, with clear, contains and remove left to
 * AbstractSet, which reaches them through iterator().
 */
package app.core;

import java.util.Objects;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Set view over a backing map: its entries (kind 0), its keys (kind 1), or
 * the entries of an array-backed map (other kinds).
 */
public final class MapViewSet extends AbstractSet {
	public final Map backingMap;
	public final int kind;

	/**
	 * The argument named size is stored as kind.
	 */
	public MapViewSet(Map backingMap, int size) {
		super();
		this.kind = size;
		this.backingMap = backingMap;
	}
	@Override
	public void clear() {
		switch (kind) {
			case 0: {
				((CompactMapBase) this.backingMap).clear();
				return;
			}
			case 1: {
				((CompactMapBase) this.backingMap).clear();
				return;
			}
			default: {
				super.clear();
				return;
			}
		}
	}

	@Override
	public boolean contains(Object object) {
		switch (this.kind) {
			// Without a delegate, an entry matches only if its key is found and the stored value
			// equals its value by Closer.equalValues, so a present key with another value gives
			// false.
			case 0: {
				CompactMapBase l = (CompactMapBase) this.backingMap;
				Map map = l.delegateMap();
				if (map != null) {
					return map.entrySet().contains(object);
				}
				if (!(object instanceof Map.Entry)) {
					return false;
				}
				Map.Entry entry = (Map.Entry) object;
				int n = l.indexOf(entry.getKey());
				if (n == -1 || !Closer.equalValues(
						l.valueArray()[n], entry.getValue())) return false;
				return true;
			}
			case 1: {
				return ((CompactMapBase) this.backingMap).containsKey(object);
			}
			default: {
				return super.contains(object);
			}
		}
	}
	public final Iterator iterator() {
		switch (kind) {
			default: {
				return new ArrayMapEntryIterator((i2) this.backingMap);
			}
			case 0: {
				CompactMapBase l = (CompactMapBase) this.backingMap;
				Map map = l.delegateMap();
				if (map != null) {
					return map.entrySet().iterator();
				}
				// CompactIterator takes 1 for entries here and 0 for keys below.
				return new CompactIterator(l, 1);
			}
			case 1: {
				CompactMapBase l = (CompactMapBase) this.backingMap;
				Map map = l.delegateMap();
				if (map != null) {
					return map.keySet().iterator();
				}
				return new CompactIterator(l, 0);
			}
		}
	}

	public boolean remove(Object object) {
		switch (this.kind) {
			default: {
				return super.remove(object);
			}
			case 0: {
				CompactMapBase l = (CompactMapBase) this.backingMap;
				Map map = l.delegateMap();
				if (map != null) {
					return map.entrySet().remove(object);
				}
				if (!(object instanceof Map.Entry)) {
					return false;
				}
				Map.Entry entry = (Map.Entry) object;
				if (l.isFull()) {
					return false;
				}
				int n = l.hashMask();
				Object object2 = entry.getKey();
				Object object3 = entry.getValue();
				Object o = l.table;
				Objects.requireNonNull(o);
				// The lookup matches key and value together, so an entry whose key is present with
				// a different value is not removed and -1 is returned.
				int n2 = ViewUtils.findEntryIndex(
						object2, object3, n, o, l.keysArray(), l.nextArray(), l.valueArray());
				if (n2 == -1) {
					return false;
				}
				l.removeEntry(n2, n);
				// removeEntry leaves size and modCount to this caller.
				--l.size;
				l.modCount += 32;
				return true;
			}
			case 1: {
				CompactMapBase CompactMapBase = (CompactMapBase) this.backingMap;
				Map map = CompactMapBase.delegateMap();
				if (map != null) {
					return map.keySet().remove(object);
				}
				// Key removal reports true whenever getIndex returns something other than ABSENT.
				return CompactMapBase.getIndex(object) != CompactMapBase.ABSENT;
			}
		}
	}

	public final int size() {
		switch (this.kind) {
			// Other kinds read the count from the i2 map's field k; case 1 falls through to the
			// same return as case 0.
			default:
				return ((i2) this.backingMap).k;
			case 0: {
				return ((CompactMapBase) this.backingMap).size();
			}
			case 1:
		} return ((CompactMapBase) this.backingMap).size();
	}
}
