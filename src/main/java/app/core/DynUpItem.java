/*
 * Immutable record of a user id, name, avatar face string and has-update flag. face is checked
 * non-null at construction. equals, hashCode and toString all cover the same four fields, so equal
 * items hash alike.
 */
package app.core;

public final class DynUpItem {
    public final long uid;
    public final String name;
    public final String face;
    public final boolean hasUpdate;

    public DynUpItem(long uid, String name, String face, boolean hasUpdate) {
        UtilsKt.checkParameterIsNotNull("face", face);
        this.uid = uid;
        this.name = name;
        this.face = face;
        this.hasUpdate = hasUpdate;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof DynUpItem)) return false;
        DynUpItem other = (DynUpItem) obj;
        if (this.uid != other.uid) return false;
        if (!UtilsKt.areEqual(this.name, other.name)) return false;
        if (!UtilsKt.areEqual(this.face, other.face)) return false;
        if (this.hasUpdate != other.hasUpdate) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the long uid into an int by XORing its two halves, then mixes in each field with
        // multiplier 31; the flag adds 1231 or 1237, the values Boolean.hashCode uses.
        return DrawableUtils.hashStep(DrawableUtils.hashStep((int) (this.uid ^ this.uid >>> 32) * 31, 31, this.name), 31, this.face) + (this.hasUpdate ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return DrawableUtils.newBuilder("DynUpItem(uid=", this.uid, ", name=", this.name).append(", face=").append(this.face).append(", hasUpdate=").append(this.hasUpdate).append(")").toString();
    }
}
