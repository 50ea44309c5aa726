/*
 * Comparator base whose reversed method wraps this instance in a ReversedComparator.
 */
package app.core;

import java.util.Comparator;

public abstract class ReversibleComparator implements Comparator {
    public ReversibleComparator reversed() {
        return new ReversedComparator(this);
    }
}
