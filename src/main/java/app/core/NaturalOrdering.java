/*
 * A comparator with two shared instances: mode 0 compares by natural order and any other mode by
 * reversed natural order. reversed() switches between the two singletons.
 */
package app.core;

import java.io.Serializable;

public final class NaturalOrdering extends ReversibleComparator implements Serializable {
    public static final NaturalOrdering NATURAL = new NaturalOrdering(0);
    public static final NaturalOrdering REVERSE = new NaturalOrdering(1);
    public final int mode;
    public NaturalOrdering(int mode) {
        this.mode = mode;
    }

    @Override
    public final ReversibleComparator reversed() {

        switch (mode) {
            case 0: return REVERSE;
            default: return NATURAL;
        }
    }

    @Override
    @SuppressWarnings({
            "rawtypes",
            "unchecked",
    })
    public int compare(Object o, Object obj) {

        switch (mode) {
            case 0: {
                Comparable a = (Comparable) o;
                Comparable b = (Comparable) obj;
                // The getClass calls throw on a null argument before compareTo is reached.
                a.getClass();
                b.getClass();
                return a.compareTo(b);
            }
            default: {
                Comparable a = (Comparable) o;
                Comparable b = (Comparable) obj;
                a.getClass();
                // Identical references give 0 without calling compareTo; otherwise the operands
                // are swapped to reverse the order.
                return a == b ? 0 : b.compareTo(a);
            }
        }
    }

    @Override
    public String toString() {

        switch (mode) {
            case 0: return "Ordering.natural()";
            default: return "Ordering.natural().reverse()";
        }
    }
}
