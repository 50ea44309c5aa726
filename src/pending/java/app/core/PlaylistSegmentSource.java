/*
 * Segment base whose segments are an explicit list of RangedUri entries. The segment count is the
 * list size, and segment numbers map to list positions offset by startNumber.
 */
package app.core;

import java.util.List;

public final class PlaylistSegmentSource extends SegmentBase {
    public final List periods;

    public PlaylistSegmentSource(RangedUri rangedUri, long timescale, long presentationTimeOffset, long startNumber, long representationId, List supplementalProperties, long startTimeOffset, List periods, long startTimeUs, long endTimeUs) {
        super(rangedUri, timescale, presentationTimeOffset, startNumber, representationId, supplementalProperties, startTimeOffset, startTimeUs, endTimeUs);
        this.periods = periods;
    }

    @Override // app.core.SegmentBase
    public final long getSegmentCount(long periodDurationUs) {
        // Ignores periodDurationUs. An empty list gives zero segments.
        return this.periods.size();
    }

    @Override // app.core.SegmentBase
    public final RangedUri getSegmentUrl(DashRepresentation representation, long index) {
        // With startNumber 5, index 7 reads list element 2. An index below startNumber or beyond
        // the list end makes List.get throw.
        int i = (int) (index - this.startNumber);
        return (RangedUri) this.periods.get(i);
    }

    @Override // app.core.SegmentBase
    public final boolean usesSegmentTimeline() {
        return true;
    }
}
