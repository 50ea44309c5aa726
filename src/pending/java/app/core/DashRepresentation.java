/*
 * Models a media representation whose timeline queries all go to one SegmentSource. The
 * constructor passes format, base URLs, segment source and list to Period2 and also keeps the
 * source here. Each span method forwards its arguments to a SegmentSource method, and getFormat
 * returns this object as its own TimelineSpans. getUid and getIndex return null, and ceilSpan is
 * the only method that combines several source values.
 */
package app.core;

import java.util.ArrayList;

public final class DashRepresentation extends Period2 implements TimelineSpans {
    /**
     * The same SegmentSource given to the superclass; every span method reads from it.
     */
    public final SegmentSource segmentIndex;

    public DashRepresentation(TrackFormat format, BaseUrlList baseUrlList, SegmentSource segmentSource, ArrayList arrayList) {
        super(format, baseUrlList, segmentSource, arrayList);
        this.segmentIndex = segmentSource;
    }

    @Override
    public final long getOffset(long j) {
        return this.segmentIndex.getSegmentTimeUs(j);
    }

    @Override
    public final String getUid() {
        return null;
    }

    @Override
    public final TimelineSpans getFormat() {
        return this;
    }

    @Override
    public final SegmentUri getIndex() {
        return null;
    }

    @Override
    public final long clampSpan(long j, long j2) {
        return this.segmentIndex.getSegmentNumForTimeUs(j, j2);
    }

    @Override
    public final long remainingSpan(long j, long j2) {
        return this.segmentIndex.getSegmentDurationUs(j, j2);
    }

    @Override
    public final long floorSpan(long j, long j2) {
        return this.segmentIndex.getFirstSegmentNum(j, j2);
    }

    @Override
    public final long ceilSpan(long j, long j2) {
        // Works out an end time only without an explicit segment timeline. Example: if the first
        // segment number is 5 and getSegmentNumForTime returns 3, segment 8's start plus its
        // duration, minus timeShiftOffset, is returned.
        SegmentSource segmentBase = this.segmentIndex;
        // -9223372036854775807L marks an unset time
        if (segmentBase.segmentTimeline != null) {
            return -9223372036854775807L;
        }
        long firstSegmentNum = segmentBase.getFirstSegmentNum(j, j2);
        long nextSegmentNum = segmentBase.getSegmentNumForTime(j, j2) + firstSegmentNum;
        long segmentTimeUs = segmentBase.getSegmentTimeUs(nextSegmentNum);
        return (segmentBase.getSegmentDurationUs(nextSegmentNum, j) + segmentTimeUs) - segmentBase.timeShiftOffset;
    }

    @Override
    public final SegmentUri segmentAt(long j) {
        return this.segmentIndex.getSegmentUrl(this, j);
    }

    @Override
    public final boolean isSeekable() {
        return this.segmentIndex.usesSegmentTimeline();
    }

    @Override
    public final long getDuration() {
        return this.segmentIndex.startNumber;
    }

    @Override
    public final long scaleDown(long j) {
        return this.segmentIndex.getSegmentCount(j);
    }

    @Override
    public final long spanBetween(long j, long j2) {
        return this.segmentIndex.getSegmentNumForTime(j, j2);
    }
}
