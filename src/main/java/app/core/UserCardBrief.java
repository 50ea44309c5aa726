/*
 * An immutable pair of a user card's name and face strings with value equality. equals compares
 * each field through UtilsKt.areEqual, but hashCode calls hashCode on both fields directly and
 * throws NullPointerException when either is null.
 */
package app.core;

/**
 * 用户卡片摘要信息
 */
public final class UserCardBrief {
    public final String name;
    public final String face;

    public UserCardBrief(String name, String face) {
        this.name = name;
        this.face = face;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof UserCardBrief)) return false;
        UserCardBrief other = (UserCardBrief) object;
        if (!UtilsKt.areEqual(this.name, other.name)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.face, other.face)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combined in the usual 31-multiplier way, so a name hash of 1 and a face hash of 2 give
        // 33.
        int result = this.name.hashCode();
        return (result * 31) + this.face.hashCode();
    }

    @Override
    public final String toString() {
        return "UserCardBrief(name=" + this.name + ", face=" + this.face + ")";
    }
}
