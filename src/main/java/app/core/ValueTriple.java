/*
 * Groups three values into one immutable object whose equality, hash and text all follow the three
 * fields in order.
 */
package app.core;

import java.io.Serializable;

/**
 * Holds three nullable values (Kotlin's Triple). Equal when all three are equal.
 */
public final class ValueTriple implements Serializable {
    public final Object first;
    public final Object second;
    public final Object third;

    public ValueTriple(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ValueTriple)) {
            return false;
        }
        ValueTriple o = (ValueTriple) other;
        return UtilsKt.areEqual(first, o.first) && UtilsKt.areEqual(second, o.second) && UtilsKt.areEqual(third, o.third);
    }

    @Override
    public final int hashCode() {
        // Null fields count as 0 and the hash folds in base 31, so order matters: field hashes 1,
        // 2, 3 give (1*31+2)*31+3 = 1026.
        int h = first == null ? 0 : first.hashCode();
        h = h * 31 + (second == null ? 0 : second.hashCode());
        return h * 31 + (third == null ? 0 : third.hashCode());
    }

    @Override
    public final String toString() {
        // String concatenation prints a null field as "null", e.g. "(a, null, 3)".
        return "(" + first + ", " + second + ", " + third + ')';
    }
}
