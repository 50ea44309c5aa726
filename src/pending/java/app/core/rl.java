/*
 * Stateless cloneable type: every instance hashes to Jz.a's hash code, and equals accepts only
 * other rl instances, passing them to b.
 */
package app.core;

public final class rl implements Cloneable {
    @Override
    public final rl clone() {
        try {
            return (rl) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen since the class implements Cloneable; wrapping satisfies the checked
            // signature.
            throw new RuntimeException(e);
        }
    }

    public final boolean b(Object o) {
        if (o instanceof rl) {
            char[] chars = ZR.a_3;
            hj value = Jz.a;
            return value.equals(value);
        }
        return false;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof rl && b(o);
    }

    @Override
    public final int hashCode() {
        return Jz.a.hashCode();
    }
}
