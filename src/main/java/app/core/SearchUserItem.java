/*
 * An immutable record of a user's id (mid), name, face, sign, fan and video counts and level.
 * Equality compares all seven fields, hashCode mixes the same seven, and toString lists them.
 */
package app.core;

public final class SearchUserItem {
    public final long fans;
    public final String face;
    public final int level;
    public final long mid;
    public final String name;
    public final String sign;
    public final long videos;

    public SearchUserItem(int level, long mid, long fans, long videos, String name, String face, String sign) {
        this.mid = mid;
        this.name = name;
        this.face = face;
        this.sign = sign;
        this.fans = fans;
        this.videos = videos;
        this.level = level;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SearchUserItem)) {
            return false;
        }
        SearchUserItem searchUserItem = (SearchUserItem) obj;
        return this.mid == searchUserItem.mid && UtilsKt.areEqual(this.name, searchUserItem.name) && UtilsKt.areEqual(this.face, searchUserItem.face) && UtilsKt.areEqual(this.sign, searchUserItem.sign) && this.fans == searchUserItem.fans && this.videos == searchUserItem.videos && this.level == searchUserItem.level;
    }

    @Override
    public final int hashCode() {
        long mid = this.mid;
        // Starts from mid's long hash, the high 32 bits XOR the low 32 bits as in Long.hashCode,
        // times 31, then folds in name, face and sign through DrawableUtils.combineHash.
        int hash = DrawableUtils.combineHash(DrawableUtils.combineHash(DrawableUtils.combineHash(((int) (mid ^ (mid >>> 32))) * 31, 31, this.name), 31, this.face), 31, this.sign);
        long fans = this.fans;
        long videos = this.videos;
        // Adds fans and then videos, each reduced to an int the same way, multiplying by 31
        // between fields, and ends with level.
        return ((hash + ((int) (fans ^ (fans >>> 32)))) * 31 + ((int) (videos ^ (videos >>> 32)))) * 31 + this.level;
    }

    @Override
    public final String toString() {
        // The labels passed to these helpers add the fields in order mid, name, face, sign, fans,
        // videos and level, and a closing parenthesis follows.
        StringBuilder builder = DrawableUtils.startBuilder("SearchUserItem(mid=", this.mid, ", name=", this.name);
        DrawableUtils.appendFour(builder, ", face=", this.face, ", sign=", this.sign);
        StringUtil.appendWithLong(builder, ", fans=", this.fans, ", videos=");
        DrawableUtils.appendLongAndInt(builder, this.videos, ", level=", this.level);
        return builder.append(")").toString();
    }
}
