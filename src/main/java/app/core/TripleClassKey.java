/*
 * Key made of three classes, compared and hashed field by field.
 */
package app.core;

public final class TripleClassKey {
    /**
     * The fields are public and mutable; changing one after the key is placed in a hash-based map
     * changes its hash.
     */
    public Class first;
    public Class second;
    public Class third;

    public TripleClassKey() {}

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || TripleClassKey.class != other.getClass()) return false;
        TripleClassKey that = (TripleClassKey) other;
        // first and second are dereferenced here and in hashCode, so they must be set; only third
        // gets a null check in hashCode.
        if (!this.first.equals(that.first)) return false;
        if (!this.second.equals(that.second)) return false;
        return UtilsKt.areEqual(this.third, that.third);
    }

    @Override
    public final int hashCode() {
        int h = this.first.hashCode();
        h = 31 * h + this.second.hashCode();
        return 31 * h + (this.third != null ? this.third.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "MultiClassKey{first=" + this.first + ", second=" + this.second + "}";
    }

    public TripleClassKey(Class first, Class second, Class third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
