package app.core;

import java.util.Map;

/**
 * Entry-set view of a map. Size comes from count, and iteration and copying go through the
 * EntryListView from asList.
 */
public final class ImmutableEntrySet extends ImmutableSetBase {
    public final transient Object[] entries;
    public final transient XG map;
    public final transient int count;

    public ImmutableEntrySet(XG map, Object[] objArr, int i) {
        this.map = map;
        this.entries = objArr;
        this.count = i;
    }

    @Override
    public final int copyInto(int i, Object[] objArr) {
        return asList().copyInto(i, objArr);
    }

    @Override
    public final boolean contains(Object obj) {
        // An entry matches only when its value equals map.get(key), so an entry with a null value
        // never matches.
        if (obj instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) obj;
            Object key = entry.getKey();
            Object value = entry.getValue();
            if (value != null && value.equals(this.map.get(key))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean isPartialView() {
        return true;
    }

    @Override
    public final ImmutableList createAsList() {
        return new EntryListView(this);
    }

    @Override
    public final ReadOnlyIterator iterator() {
        return asList().listIterator(0);
    }

    @Override
    public final int size() {
        return this.count;
    }
}
