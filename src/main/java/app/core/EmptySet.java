/*
 * Every read of the single shared instance sees zero elements, and AbstractSet's add throws while
 * its removals find nothing to remove, so the set cannot change.
 */
package app.core;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;

/**
 * The shared read-only empty set, the set counterpart of EmptyList.
 */
public final class EmptySet extends AbstractSet implements Serializable {
    /**
     * AbstractSet's equals makes this equal to any other empty set.
     */
    public static final EmptySet INSTANCE = new EmptySet();

    private EmptySet() {
    }

    @Override
    public Iterator iterator() {
        return Collections.emptyIterator();
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public String toString() {
        return "[]";
    }
}
