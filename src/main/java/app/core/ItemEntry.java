/*
 * Immutable key identifying a media period by its uid, plus ad-group position, window sequence
 * number and next ad-group index. A value of -1 in the ad fields marks a non-ad period. Equality
 * and hashing cover all five fields, so an entry can serve as a map key.
 */
package app.core;

public final class ItemEntry {
    /**
     * Stays -1 for content periods; isAdPeriod depends only on this field.
     */
    public final int adGroupIndex;
    public final int adIndexInAdGroup;
    public final int nextAdGroupIndex;
    public final Object periodUid;
    public final long windowSequenceNumber;

    public ItemEntry(Object periodUid) {
        // Uses -1 for the window sequence number as well as for all ad indices.
        this(-1L, periodUid);
    }

    public final ItemEntry withPeriodUid(Object newPeriodUid) {
        // Returns the same instance when the uid is unchanged, and otherwise copies every other
        // field. A null periodUid on this entry throws here, and also in equals and hashCode.
        if (!this.periodUid.equals(newPeriodUid)) {
            return new ItemEntry(newPeriodUid, this.adGroupIndex, this.adIndexInAdGroup, this.windowSequenceNumber, this.nextAdGroupIndex);
        }
        return this;
    }

    public final boolean isAdPeriod() {
        return this.adGroupIndex != -1;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ItemEntry)) {
            return false;
        }
        ItemEntry itemEntry = (ItemEntry) other;
        return this.periodUid.equals(itemEntry.periodUid) && this.adGroupIndex == itemEntry.adGroupIndex && this.adIndexInAdGroup == itemEntry.adIndexInAdGroup && this.windowSequenceNumber == itemEntry.windowSequenceNumber && this.nextAdGroupIndex == itemEntry.nextAdGroupIndex;
    }

    @Override
    public final int hashCode() {
        // Seeds with 17 (17 × 31 = 527) and folds in each field times 31. The long window sequence
        // number is truncated to its low 32 bits, so entries differing only in high bits collide
        // but remain unequal.
        return ((((((((this.periodUid.hashCode() + 527) * 31) + this.adGroupIndex) * 31) + this.adIndexInAdGroup) * 31) + ((int) this.windowSequenceNumber)) * 31) + this.nextAdGroupIndex;
    }

    public ItemEntry(long windowSequenceNumber, Object periodUid) {
        this(periodUid, -1, -1, windowSequenceNumber, -1);
    }

    public ItemEntry(Object periodUid, long windowSequenceNumber, int nextAdGroupIndex) {
        this(periodUid, -1, -1, windowSequenceNumber, nextAdGroupIndex);
    }

    public ItemEntry(Object periodUid, int adGroupIndex, int adIndexInAdGroup, long windowSequenceNumber, int nextAdGroupIndex) {
        this.periodUid = periodUid;
        this.adGroupIndex = adGroupIndex;
        this.adIndexInAdGroup = adIndexInAdGroup;
        this.windowSequenceNumber = windowSequenceNumber;
        this.nextAdGroupIndex = nextAdGroupIndex;
    }
}
