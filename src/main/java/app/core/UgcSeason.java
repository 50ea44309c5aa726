/*
 * Immutable value holding a season's id, title, sections list and follow flag. equals, hashCode
 * and toString all cover those four fields, so two instances with equal fields are interchangeable
 * as map keys.
 */
package app.core;

import java.util.List;

public final class UgcSeason {
    public final long seasonId;
    public final String title;
    public final List sections;
    public final boolean followed;

    public UgcSeason(long id, String title, List sections, boolean isFollowed) {
        this.seasonId = id;
        this.title = title;
        this.sections = sections;
        this.followed = isFollowed;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UgcSeason)) {
            return false;
        }
        UgcSeason that = (UgcSeason) other;
        if (this.seasonId != that.seasonId) {
            return false;
        }
        if (!UtilsKt.areEqual(this.title, that.title)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.sections, that.sections)) {
            return false;
        }
        return this.followed == that.followed;
    }

    @Override
    public final int hashCode() {
        long seasonIdVal = this.seasonId;
        // The long id is folded into an int by XOR-ing its high and low 32 bits. The follow flag
        // adds 1231 or 1237, the same values Boolean.hashCode uses.
        return DrawableUtils.mixList(DrawableUtils.mixString(((int) (seasonIdVal ^ (seasonIdVal >>> 32))) * 31, 31, this.title), 31, this.sections) + (this.followed ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        // The labels "id" and "isFollowed" follow the constructor parameter names, not the field
        // names.
        StringBuilder sb = new StringBuilder("UgcSeason(id=");
        sb.append(this.seasonId);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", sections=");
        sb.append(this.sections);
        sb.append(", isFollowed=");
        sb.append(this.followed);
        sb.append(")");
        return sb.toString();
    }
}
