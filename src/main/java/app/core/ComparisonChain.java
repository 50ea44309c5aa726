/*
 * Lets an ordering be written as one chained expression. ACTIVE performs each comparison, and
 * classify turns the sign of the outcome into the next state. LESS and GREATER are fixed outcomes
 * that ignore every later call. Because classify returns only these three shared instances, a
 * chain started from ACTIVE allocates nothing.
 */
package app.core;

import java.util.Comparator;

/**
 * Compares two objects field by field: each compare call counts only while all earlier ones were
 * equal, and result gives the first non-zero outcome (or 0). Start from ACTIVE.
 */
public abstract class ComparisonChain {
    public static final ComparisonChain ACTIVE = new ComparisonChain() {
        @Override
        public ComparisonChain compare(Comparable left, Comparable right) {
            // left.compareTo is called directly, so a null left value throws NullPointerException
            // rather than sorting first.
            return classify(left.compareTo(right));
        }

        @Override
        public ComparisonChain compare(Object left, Object right, Comparator comparator) {
            return classify(comparator.compare(left, right));
        }

        @Override
        public ComparisonChain compare(int left, int right) {
            // ACTIVE.compare(3, 5) gives LESS, since Integer.compare(3, 5) is -1. A following
            // compare(9, 1) returns LESS unchanged, and result() then yields -1.
            return classify(Integer.compare(left, right));
        }

        @Override
        public ComparisonChain compare(long left, long right) {
            return classify(Long.compare(left, right));
        }

        @Override
        public ComparisonChain compareTrueFirst(boolean left, boolean right) {
            // The arguments are swapped so true sorts before false. Left true and right false
            // gives Boolean.compare(false, true) = -1, which is LESS.
            return classify(Boolean.compare(right, left));
        }

        @Override
        public ComparisonChain compareFalseFirst(boolean left, boolean right) {
            return classify(Boolean.compare(left, right));
        }

        @Override
        public int result() {
            // Reaching result while still active means every comparison was equal.
            return 0;
        }
    };
    public static final ComparisonChain LESS = new InactiveChain(-1);
    public static final ComparisonChain GREATER = new InactiveChain(1);

    /** The chain after a comparison that gave result: still active when it was 0. */
    public static ComparisonChain classify(int result) {
        // Only the sign matters. A comparator that returns 42 still maps to GREATER, whose result
        // is 1.
        return result < 0 ? LESS : result > 0 ? GREATER : ACTIVE;
    }

    public abstract ComparisonChain compare(Comparable left, Comparable right);

    public abstract ComparisonChain compare(Object left, Object right, Comparator comparator);

    public abstract ComparisonChain compare(int left, int right);

    public abstract ComparisonChain compare(long left, long right);

    public abstract ComparisonChain compareTrueFirst(boolean left, boolean right);

    public abstract ComparisonChain compareFalseFirst(boolean left, boolean right);

    public abstract int result();

    /** A chain whose outcome is decided: later comparisons are skipped. */
    public static final class InactiveChain extends ComparisonChain {
        /**
         * The two shared instances hold -1 and 1, so result() is normalized whatever magnitude the
         * deciding comparison returned.
         */
        public final int result;

        public InactiveChain(int result) {
            this.result = result;
        }

        @Override
        public ComparisonChain compare(Comparable left, Comparable right) {
            // Returns itself without comparing, so once the outcome is decided the later arguments
            // are never compared.
            return this;
        }

        @Override
        public ComparisonChain compare(Object left, Object right, Comparator comparator) {
            return this;
        }

        @Override
        public ComparisonChain compare(int left, int right) {
            return this;
        }

        @Override
        public ComparisonChain compare(long left, long right) {
            return this;
        }

        @Override
        public ComparisonChain compareTrueFirst(boolean left, boolean right) {
            return this;
        }

        @Override
        public ComparisonChain compareFalseFirst(boolean left, boolean right) {
            return this;
        }

        @Override
        public int result() {
            return this.result;
        }
    }
}
