/*
 * Immutable holder for a dynamic-feed entrance: a count, the newest dynamic ID and an avatar,
 * compared and hashed by all three with nulls allowed for the strings.
 */
package app.core;

public final class DynamicEntrance {
    public final String avatar;
    public final int count;
    public final String newestDynId;

    public DynamicEntrance(int count, String newestDynId, String avatar) {
        this.count = count;
        this.newestDynId = newestDynId;
        this.avatar = avatar;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DynamicEntrance)) {
            return false;
        }
        DynamicEntrance dynamicEntrance = (DynamicEntrance) obj;
        if (this.count != dynamicEntrance.count) {
            return false;
        }
        if (!UtilsKt.areEqual(this.newestDynId, dynamicEntrance.newestDynId)) {
            return false;
        }
        return UtilsKt.areEqual(this.avatar, dynamicEntrance.avatar);
    }

    @Override
    public final int hashCode() {
        int result = this.count * 31;
        String dynId = this.newestDynId;
        // A null string adds 0. Example: count 2 with both strings null gives 2*31 = 62, then
        // (62+0)*31 = 1922, then 1922+0 = 1922.
        int withDynId = (result + (dynId == null ? 0 : dynId.hashCode())) * 31;
        String avatarUrl = this.avatar;
        return withDynId + (avatarUrl != null ? avatarUrl.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return DrawableUtils.appendAndBuild(StringUtils.concatToBuilder("DynamicEntrance(count=", this.count, ", newestDynId=", this.newestDynId, ", avatar="), this.avatar, ")");
    }
}
