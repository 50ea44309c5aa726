package app.core;

/**
 * The reverse of a comparator: compares its arguments the other way round, and reversing it
 * again gives the original back.
 */
public final class ReversedComparator extends ReversibleComparator {
    public final ReversibleComparator forward;

    public ReversedComparator(ReversibleComparator forward) {
        this.forward = forward;
    }

    @Override
    public final int compare(Object a, Object b) {
        return this.forward.compare(b, a);
    }

    @Override
    public final ReversibleComparator reversed() {
        return this.forward;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj == this || (obj instanceof ReversedComparator && this.forward.equals(((ReversedComparator) obj).forward));
    }

    @Override
    public final int hashCode() {
        return -this.forward.hashCode();
    }

    @Override
    public final String toString() {
        return this.forward + ".reverse()";
    }
}
