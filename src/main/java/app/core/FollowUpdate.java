/*
 * Immutable value carrying a mid, a name and a face string, with equality, hashing and a readable
 * form covering all three fields. Only face is checked for null at construction; name is compared
 * through UtilsKt.areEqual.
 */
package app.core;

public final class FollowUpdate {
    public final long mid;
    public final String name;
    public final String face;

    public FollowUpdate(long mid, String name, String face) {
        UtilsKt.checkParameterIsNotNull("face", face);
        this.mid = mid;
        this.name = name;
        this.face = face;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FollowUpdate)) {
            return false;
        }
        FollowUpdate followUpdate = (FollowUpdate) obj;
        if (this.mid != followUpdate.mid) {
            return false;
        }
        return UtilsKt.areEqual(this.name, followUpdate.name) && UtilsKt.areEqual(this.face, followUpdate.face);
    }

    @Override
    public final int hashCode() {
        long mid = this.mid;
        // The 64-bit mid is folded into an int by XORing its high and low halves, scaled by 31 and
        // mixed with name; face's hash is added last.
        int partial = DrawableUtils.combineHash(((int) (mid ^ (mid >>> 32))) * 31, 31, this.name);
        return this.face.hashCode() + partial;
    }

    @Override
    public final String toString() {
        return DrawableUtils.startBuilder("FollowUpdate(mid=", this.mid, ", name=", this.name).append(", face=").append(this.face).append(")").toString();
    }
}
