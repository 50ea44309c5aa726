/*
 * Holds an immutable saved-item record with field-by-field equality, hashing and a readable string
 * built with the DrawableUtil helpers. equals compares all seven fields, and hashCode combines the
 * same seven using a factor of 31. Only cover is passed to checkParameterIsNotNull; title and
 * owner are stored without a check.
 */
package app.core;

public final class SavedItem {
    public final long id;
    public final String title;
    public final String cover;
    public final String owner;
    public final long ownerMid;
    public final int count;
    public final int type;
    public SavedItem(long id, String title, String cover, String owner, long ownerMid, int count, int type) {
        UtilsKt.checkParameterIsNotNull("cover", cover);
        this.id = id;
        this.title = title;
        this.cover = cover;
        this.owner = owner;
        this.ownerMid = ownerMid;
        this.count = count;
        this.type = type;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SavedItem)) {
            return false;
        }
        SavedItem savedItem = (SavedItem) obj;
        if (this.id != savedItem.id) {
            return false;
        }
        if (!UtilsKt.areEqual(this.title, savedItem.title)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.cover, savedItem.cover)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.owner, savedItem.owner)) {
            return false;
        }
        if (this.ownerMid != savedItem.ownerMid) {
            return false;
        }
        if (this.count != savedItem.count) {
            return false;
        }
        if (this.type != savedItem.type) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        long idValue = this.id;
        // Each long is folded into an int by xoring its high and low halves, so id 0x100000002
        // folds to 1 ^ 2 = 3. The strings are then mixed in with a factor of 31, ownerMid is
        // added, and count and type follow, each after a multiply by 31.
        return ((DrawableUtil.mixHash(DrawableUtil.mixHash(DrawableUtil.mixHash(((int) (idValue ^ (idValue >>> 32))) * 31, 31, this.title), 31, this.cover), 31, this.owner) + ((int) (this.ownerMid ^ (this.ownerMid >>> 32)))) * 31 + this.count) * 31 + this.type;
    }

    @Override
    public String toString() {
        // Produces the form SavedItem(id=..., title=..., cover=..., owner=..., ownerMid=...,
        // count=..., type=...).
        StringBuilder builder = DrawableUtil.startBuilder("SavedItem(id=", this.id, ", title=", this.title);
        DrawableUtil.appendFields(builder, ", cover=", this.cover, ", owner=", this.owner);
        DrawableUtils.appendLong(builder, ", ownerMid=", this.ownerMid, ", count=");
        builder.append(this.count);
        builder.append(", type=");
        builder.append(this.type);
        builder.append(")");
        return builder.toString();
    }
}
