/*
 * An immutable value of id, name and count, with equality, hash and toString all based on those
 * three fields.
 */
package app.core;

public final class RelationTag {
    public final int count;
    public final long id;
    public final String name;

    /**
     * The constructor takes its arguments in the order count, id, name, which differs from the
     * order of toString.
     */
    public RelationTag(int i, long j, String str) {
        this.id = j;
        this.name = str;
        this.count = i;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RelationTag)) {
            return false;
        }
        RelationTag relationTag = (RelationTag) obj;
        if (this.id != relationTag.id) {
            return false;
        }
        return UtilsKt.areEqual(this.name, relationTag.name) && this.count == relationTag.count;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        long j = this.id;
        // Folds the 64-bit id into 32 bits by XOR-ing its halves, then mixes in the name (0 when
        // null) and the count with factor 31; for example, id 1, null name and count 2 give
        // (1*31+0)*31+2 = 963.
        return (((int) (j ^ (j >>> 32))) * 31 + (this.name == null ? 0 : this.name.hashCode())) * 31 + this.count;
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder startString = new StringBuilder("RelationTag(id=").append(this.id).append(", name=").append(this.name);
        startString.append(", count=");
        startString.append(this.count);
        startString.append(")");
        return startString.toString();
    }
}
