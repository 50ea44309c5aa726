/*
 * Wraps a SortComparator2 so it can act as a ReversibleComparator, forwarding compare, equals,
 * hashCode and toString to it. Two wrappers are equal exactly when their wrapped comparators are
 * equal. Serializing a wrapper also serializes the wrapped comparator, so it fails unless that
 * object is serializable.
 */
package app.core;

import java.io.Serializable;

public final class SerializableComparator extends ReversibleComparator implements Serializable {
    public final SortComparator2 comparator;

    public SerializableComparator(SortComparator2 sortComparator2) {
        this.comparator = sortComparator2;
    }

    @Override // app.core.ReversibleComparator
    public final int compare(Object obj, Object obj2) {
        return this.comparator.compare(obj, obj2);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof SerializableComparator) {
            return this.comparator.equals(((SerializableComparator) obj).comparator);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.comparator.hashCode();
    }

    @Override
    public final String toString() {
        return this.comparator.toString();
    }
}
