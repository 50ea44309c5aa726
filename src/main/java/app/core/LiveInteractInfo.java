/*
 * Value holder for a list of interaction members and an optional PkPeriod, with equality, hashing
 * and text over both fields.
 */
package app.core;

import java.util.List;

public final class LiveInteractInfo {
    public final List members;
    public final PkPeriod primaryKey;

    public LiveInteractInfo(List members, PkPeriod primaryKey) {
        this.members = members;
        this.primaryKey = primaryKey;
    }

    /**
     * Starts with no members and no PkPeriod.
     */
    public LiveInteractInfo() {
        this(EmptyList.INSTANCE, null);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LiveInteractInfo)) {
            return false;
        }
        LiveInteractInfo liveInteractInfo = (LiveInteractInfo) obj;
        if (!UtilsKt.areEqual(this.members, liveInteractInfo.members)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.primaryKey, liveInteractInfo.primaryKey)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // members must be non-null here; a null primaryKey adds 0, so two default instances hash
        // alike.
        int hashCode = this.members.hashCode() * 31;
        PkPeriod pkPeriod = this.primaryKey;
        return hashCode + (pkPeriod == null ? 0 : pkPeriod.hashCode());
    }

    @Override
    public final String toString() {
        // Prints primaryKey under the label pk.
        return "LiveInteractInfo(members=" + this.members + ", pk=" + this.primaryKey + ")";
    }
}
