/*
 * Value type whose instances all compare equal and share one constant hash, since equals checks
 * only the class.
 */
package app.core;

public final class ZeroValue {
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && ZeroValue.class == o.getClass() && Float.compare(0.0f, 0.0f) == 0) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Float.floatToIntBits(0.0f) + 16337;
    }
}
