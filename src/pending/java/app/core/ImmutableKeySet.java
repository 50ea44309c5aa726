/*
 * Presents the keys of an ImmutableMap as a set: iteration, asList and copyInto go through the key
 * list in map order, while contains and size ask the map.
 */
package app.core;

/**
 * The key set of an ImmutableMap: its keys in map order (list), with lookups through the map.
 */
public final class ImmutableKeySet extends ImmutableSetBase {
    public final transient ImmutableMap map;
    public final transient ImmutableList list;

    public ImmutableKeySet(ImmutableMap map, ImmutableList list) {
        this.map = map;
        this.list = list;
    }

    @Override
    public final ImmutableList asList() {
        return this.list;
    }

    @Override
    public final boolean contains(Object obj) {
        // A key counts as present only when the map's lookup for it returns non-null.
        return this.map.get(obj) != null;
    }

    @Override
    public final int copyInto(int index, Object[] dst) {
        return this.list.copyInto(index, dst);
    }

    @Override
    public final boolean isPartialView() {
        // Always reports itself as a view over the map and list rather than storage of its own.
        return true;
    }

    @Override
    public final UnmodifiableIterator iterator() {
        return this.list.listIterator(0);
    }

    @Override
    public final int size() {
        return this.map.size();
    }
}
