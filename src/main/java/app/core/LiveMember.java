/*
 * Immutable value for one member of a live room, with a data-class style equals, hashCode and
 * toString. equals, hashCode and toString all cover the same nine fields, and equals and hashCode
 * use the same order.
 */
package app.core;

public final class LiveMember {
    public final long uid;
    public final int roomId;
    public final String uname;
    public final String face;
    public final String displayName;
    public final int position;
    public final boolean isAnchor;
    public final int score;
    public final int rank;

    public LiveMember(long uid, int roomId, String uname, String face, String displayName, int position, boolean isAnchor, int score, int rank) {
        // Only face is checked for null; uname and displayName are not checked.
        UtilsKt.checkParameterIsNotNull("face", face);
        this.uid = uid;
        this.roomId = roomId;
        this.uname = uname;
        this.face = face;
        this.displayName = displayName;
        this.position = position;
        this.isAnchor = isAnchor;
        this.score = score;
        this.rank = rank;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LiveMember)) {
            return false;
        }
        LiveMember other = (LiveMember) obj;
        // Fields are compared cheapest first; the three strings go through UtilsKt.areEqual.
        if (this.uid != other.uid) {
            return false;
        }
        if (this.roomId != other.roomId) {
            return false;
        }
        if (!UtilsKt.areEqual(this.uname, other.uname)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.face, other.face)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.displayName, other.displayName)) {
            return false;
        }
        if (this.position != other.position) {
            return false;
        }
        if (this.isAnchor != other.isAnchor) {
            return false;
        }
        if (this.score != other.score) {
            return false;
        }
        return this.rank == other.rank;
    }

    @Override
    public final int hashCode() {
        long uid = this.uid;
        // A 31-multiplier chain in field order. The long uid is folded by XOR of its high and low
        // halves, so uid 0x100000002 gives 2 ^ 1 = 3. isAnchor adds 1231 or 1237, as
        // Boolean.hashCode does.
        return ((((DrawableUtils.hashField(DrawableUtils.hashField(DrawableUtils.hashField((((int) (uid ^ (uid >>> 32))) * 31 + this.roomId) * 31, 31, this.uname), 31, this.face), 31, this.displayName) + this.position) * 31) + (this.isAnchor ? 1231 : 1237)) * 31 + this.score) * 31 + this.rank;
    }

    @Override
    public final String toString() {
        // Produces the form LiveMember(uid=1, roomId=2, uname=..., ..., rank=0), with the fields
        // in declaration order.
        StringBuilder sb = new StringBuilder("LiveMember(uid=");
        sb.append(this.uid);
        sb.append(", roomId=");
        sb.append(this.roomId);
        DrawableUtils.appendFields(sb, ", uname=", this.uname, ", face=", this.face);
        sb.append(", displayName=");
        sb.append(this.displayName);
        sb.append(", position=");
        sb.append(this.position);
        sb.append(", isAnchor=");
        sb.append(this.isAnchor);
        sb.append(", score=");
        sb.append(this.score);
        sb.append(", rank=");
        sb.append(this.rank);
        sb.append(")");
        return sb.toString();
    }
}
