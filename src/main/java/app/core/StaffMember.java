/*
 * Immutable staff-member record made of a numeric mid, a title, a member name and a face string.
 * Equality, hashing and a labelled string all use the four fields.
 */
package app.core;

public final class StaffMember {
    public final long mid;
    public final String title;
    public final String memberName;
    public final String face;

    public StaffMember(String title, long mid, String memberName, String face) {
        this.mid = mid;
        this.title = title;
        this.memberName = memberName;
        this.face = face;
    }

    @Override
    public final boolean equals(Object o) {
        boolean retval = false;
        if (this == o) {
            return true;
        }
        if (o instanceof StaffMember) {
            StaffMember staffMember = (StaffMember) o;
            // Equal only when mid and all three strings match. The long is compared before the
            // string checks.
            if (this.mid == staffMember.mid && UtilsKt.areEqual(this.title, staffMember.title) && UtilsKt.areEqual(this.memberName, staffMember.memberName) && UtilsKt.areEqual(this.face, staffMember.face)) {
                retval = true;
            }
        }
        return retval;
    }

    @Override
    public final int hashCode() {
        long j = this.mid;
        // Starts from mid folded to an int by XOR of its halves and multiplied by 31. Title and
        // memberName are then mixed in through hashStep with factor 31, and face's hash is added
        // last.
        int partial = DrawableUtil.hashStep(DrawableUtil.hashStep(((int) (j ^ (j >>> 32))) * 31, 31, this.title), 31, this.memberName);
        return this.face.hashCode() + partial;
    }

    @Override
    public final String toString() {
        // In the string form, memberName appears under the label name.
        StringBuilder sbO = DrawableUtil.startWithLong("StaffMember(mid=", this.mid, ", title=", this.title);
        DrawableUtil.appendFields(sbO, ", name=", this.memberName, ", face=", this.face);
        return sbO.append(")").toString();
    }
}
