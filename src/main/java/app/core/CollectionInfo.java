/*
 * Immutable value holding a collection's id, name, cover, item total and season flag, with
 * equality, hashing and text form all built from those same five fields. Because equals and
 * hashCode read the same fields, two instances with equal fields behave as the same key in hash
 * maps and sets.
 */
package app.core;


public final class CollectionInfo {
    public final String cover;
    public final boolean isSeason;
    public final String name;
    public final long id;
    public final int total;

    /**
     * Only cover goes through the not-null check; id, name, total and isSeason are stored as
     * given.
     */
    public CollectionInfo(long id, String name, String cover, int total, boolean isSeason) {
        UtilsKt.checkParameterIsNotNull("cover", cover);
        this.id = id;
        this.name = name;
        this.cover = cover;
        this.total = total;
        this.isSeason = isSeason;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CollectionInfo)) {
            return false;
        }
        CollectionInfo collectionInfo = (CollectionInfo) obj;
        return this.id == collectionInfo.id && this.name.equals(collectionInfo.name) && UtilsKt.areEqual(this.cover, collectionInfo.cover) && this.total == collectionInfo.total && this.isSeason == collectionInfo.isSeason;
    }

    @Override
    public final int hashCode() {
        long id = this.id;
        // Uses the usual 31-multiplier scheme: the id is folded to an int the way Long.hashCode
        // does, name and cover are mixed in through StringUtils.mixHash, total is added, and the
        // flag adds 1231 or 1237 as Boolean.hashCode does.
        return (this.isSeason ? 1231 : 1237) + ((StringUtils.mixHash(StringUtils.mixHash(((int) (id ^ (id >>> 32))) * 31, 31, this.name), 31, this.cover) + this.total) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = StringUtils.beginBuilder("Collection(id=", this.id, ", name=", this.name);
        sb.append(", cover=");
        sb.append(this.cover);
        sb.append(", total=");
        sb.append(this.total);
        sb.append(", isSeason=");
        sb.append(this.isSeason);
        sb.append(")");
        return sb.toString();
    }
}
