/*
 * Immutable value describing one segment of a timeline item: start and end positions, content
 * position and content duration in microseconds, plus four flags. The constructor enforces that
 * the flags are consistent. withStartUs and withEndUs produce modified copies and return the same
 * instance when nothing changes. equals and hashCode cover all nine fields.
 */
package app.core;

public final class SegmentInfo {
    public final ItemEntry timeline;
    public final long startUs;
    public final long endUs;
    public final long contentPositionUs;
    public final long contentDurationUs;
    public final boolean isPlaceholder;
    public final boolean isLive;
    public final boolean isFinal;
    public final boolean isAdapter;

    public SegmentInfo(ItemEntry periodId, long j, long j2, long j3, long j4, boolean z, boolean z2, boolean z3, boolean z4) {
        // isAdapter and isFinal each require isLive, and isPlaceholder excludes all three; for
        // example live plus final passes, while placeholder plus live fails the check.
        Assertions.checkArgument(!z4 || z2);
        Assertions.checkArgument(!z3 || z2);
        Assertions.checkArgument(!z || (!z2 && !z3 && !z4));
        this.timeline = periodId;
        this.startUs = j;
        this.endUs = j2;
        this.contentPositionUs = j3;
        this.contentDurationUs = j4;
        this.isPlaceholder = z;
        this.isLive = z2;
        this.isFinal = z3;
        this.isAdapter = z4;
    }

    /**
     * Returns this when the end is unchanged, so a reference comparison shows whether anything
     * changed; otherwise it copies every other field as is.
     */
    public final SegmentInfo withEndUs(long j) {
        if (j == this.endUs) {
            return this;
        }
        return new SegmentInfo(this.timeline, this.startUs, j, this.contentPositionUs, this.contentDurationUs, this.isPlaceholder, this.isLive, this.isFinal, this.isAdapter);
    }

    public final SegmentInfo withStartUs(long j) {
        if (j == this.startUs) {
            return this;
        }
        return new SegmentInfo(this.timeline, j, this.endUs, this.contentPositionUs, this.contentDurationUs, this.isPlaceholder, this.isLive, this.isFinal, this.isAdapter);
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj != null && SegmentInfo.class == obj.getClass() && this.startUs == ((SegmentInfo) obj).startUs && this.endUs == ((SegmentInfo) obj).endUs && this.contentPositionUs == ((SegmentInfo) obj).contentPositionUs && this.contentDurationUs == ((SegmentInfo) obj).contentDurationUs && this.isPlaceholder == ((SegmentInfo) obj).isPlaceholder && this.isLive == ((SegmentInfo) obj).isLive && this.isFinal == ((SegmentInfo) obj).isFinal && this.isAdapter == ((SegmentInfo) obj).isAdapter && Util.areEqual(this.timeline, ((SegmentInfo) obj).timeline);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Each long is cast to int, keeping only its low 32 bits, so values that differ only above
        // that share a hash while equals still tells them apart. timeline must be non-null here,
        // even though equals compares it with Util.areEqual.
        return ((((((((((((((((this.timeline.hashCode() + 527) * 31) + ((int) this.startUs)) * 31) + ((int) this.endUs)) * 31) + ((int) this.contentPositionUs)) * 31) + ((int) this.contentDurationUs)) * 31) + (this.isPlaceholder ? 1 : 0)) * 31) + (this.isLive ? 1 : 0)) * 31) + (this.isFinal ? 1 : 0)) * 31) + (this.isAdapter ? 1 : 0);
    }
}
