/*
 * Wraps a child media source and shows the player a placeholder timeline until the child reports
 * its own, so periods can be requested before the child is ready. A period requested too early is
 * held as pendingPeriod and created in onTimelineChanged, once its start position has been
 * resolved against the child's window. Period uids are translated both ways: maskMediaPeriodId
 * turns the child's recorded realUid into PLACEHOLDER_UID, and createPeriod and onTimelineChanged
 * turn PLACEHOLDER_UID back into realUid. hasTimeline, pendingReset and prepared record whether
 * any timeline is known, whether the child has sent one, and whether child preparation has
 * started.
 */
package app.core;

import androidx.media3.exoplayer.source.TimelineWithUpdatedMediaItem;

import androidx.media3.common.MediaItem;

import androidx.media3.common.Timeline;

import androidx.media3.exoplayer.upstream.Allocator;

import android.util.Pair;

public final class SeekingMediaSource extends BaseMediaSource {
    /**
     * True only when clipping was requested and the child is single-window. In that case,
     * preparing this source does not prepare the child, which waits for the first createPeriod.
     */
    public final boolean clipping;
    public final Timeline.Window window;
    public final Timeline.Period period;
    public PlaceholderTimeline timeline;
    public DeferredMediaPeriod pendingPeriod;
    /**
     * Set once any timeline, initial or reported, is known; resetInternal does not clear it.
     */
    public boolean hasTimeline;
    /**
     * Set when the child reports a timeline; from then on createPeriod builds periods immediately
     * instead of holding them.
     */
    public boolean pendingReset;
    public boolean prepared;

    public SeekingMediaSource(BaseMediaSource2 source, boolean clip) {
        super(source);
        this.clipping = clip && source.isSingleWindow();
        this.window = new Timeline.Window();
        this.period = new Timeline.Period();
        Timeline initialTimeline = source.getInitialTimeline();
        // An initial timeline from the child is wrapped with null uids, so no uid translation
        // happens while it is in use.
        if (initialTimeline != null) {
            this.timeline = new PlaceholderTimeline(initialTimeline, null, null);
            this.hasTimeline = true;
        } else {
            MediaItem mediaItem = source.getMediaItem();
            this.timeline = new PlaceholderTimeline(new SingleItemTimeline(mediaItem), Timeline.Window.SINGLE_WINDOW_UID, PlaceholderTimeline.PLACEHOLDER_UID);
        }
    }

    @Override
    public final void prepareSourceInternal() {
        if (!this.clipping) {
            this.prepared = true;
            prepareChildSource();
        }
    }

    @Override
    public final DeferredMediaPeriod createPeriod(ItemEntry id, Allocator allocator, long startPositionUs) {
        DeferredMediaPeriod deferredMediaPeriod = new DeferredMediaPeriod(id, allocator, startPositionUs);
        // The new wrapper must not already be bound to a child source.
        Assertions.checkState(deferredMediaPeriod.mediaSource == null);
        deferredMediaPeriod.mediaSource = this.mediaSource;
        if (this.pendingReset) {
            Object periodUid = id.periodUid;
            Object realUid = this.timeline.realUid;
            // Only PLACEHOLDER_UID is mapped back to the real uid; any other uid passes through
            // unchanged.
            if (realUid != null && periodUid.equals(PlaceholderTimeline.PLACEHOLDER_UID)) {
                periodUid = this.timeline.realUid;
            }
            deferredMediaPeriod.createPeriod(id.withPeriodUid(periodUid));
        } else {
            // Only one period is held; a second early request replaces the first.
            this.pendingPeriod = deferredMediaPeriod;
            if (!this.prepared) {
                this.prepared = true;
                prepareChildSource();
            }
        }
        return deferredMediaPeriod;
    }

    @Override
    public final void releaseSourceInternal() {
    }

    @Override
    public final void releasePeriod(TrackSourceBase mediaPeriod) {
        DeferredMediaPeriod deferredMediaPeriod = (DeferredMediaPeriod) mediaPeriod;
        // period is null when the deferred wrapper has not yet created its child period, and then
        // there is nothing to release downstream.
        if (deferredMediaPeriod.period != null) {
            BaseMediaSource2 source = deferredMediaPeriod.mediaSource;
            source.getClass();
            source.releasePeriod(deferredMediaPeriod.period);
        }
        if (mediaPeriod == this.pendingPeriod) {
            this.pendingPeriod = null;
        }
    }

    @Override
    public final void resetInternal() {
        // Clearing both flags makes the next preparation start the child again and hold new
        // periods until a timeline arrives; the last timeline and hasTimeline are kept.
        this.pendingReset = false;
        this.prepared = false;
        super.resetInternal();
    }

    @Override
    public final void setMediaItem(MediaItem mediaItem) {
        // A known timeline keeps its window and real uids and only has its media item swapped;
        // otherwise a fresh placeholder is built for the new item.
        if (this.hasTimeline) {
            PlaceholderTimeline placeholderTimeline = this.timeline;
            TimelineWithUpdatedMediaItem updatedTimeline = new TimelineWithUpdatedMediaItem(this.timeline.timeline, mediaItem);
            this.timeline = new PlaceholderTimeline(updatedTimeline, placeholderTimeline.windowUid, placeholderTimeline.realUid);
        } else {
            this.timeline = new PlaceholderTimeline(new SingleItemTimeline(mediaItem), Timeline.Window.SINGLE_WINDOW_UID, PlaceholderTimeline.PLACEHOLDER_UID);
        }
        this.mediaSource.setMediaItem(mediaItem);
    }

    @Override
    public final ItemEntry maskMediaPeriodId(ItemEntry id) {
        Object periodUid = id.periodUid;
        Object realUid = this.timeline.realUid;
        // Inverse of the mapping in createPeriod, so the player keeps seeing PLACEHOLDER_UID for
        // the child's real period.
        if (realUid != null && realUid.equals(periodUid)) {
            periodUid = PlaceholderTimeline.PLACEHOLDER_UID;
        }
        return id.withPeriodUid(periodUid);
    }

    @Override
    public final void onTimelineChanged(Timeline timeline) {
        PlaceholderTimeline placeholderTimeline;
        ItemEntry periodIdToCreate;
        // After the first report, a new timeline only replaces the wrapped one, keeping its uids,
        // and re-clamps a pending seek to the new period length; no period is created on this
        // path.
        if (this.pendingReset) {
            PlaceholderTimeline previous = this.timeline;
            this.timeline = new PlaceholderTimeline(timeline, previous.windowUid, previous.realUid);
            DeferredMediaPeriod deferredMediaPeriod = this.pendingPeriod;
            if (deferredMediaPeriod != null) {
                adjustPeriodPosition(deferredMediaPeriod.pendingSeekUs);
            }
            periodIdToCreate = null;
        } else if (timeline.isEmpty()) {
            if (this.hasTimeline) {
                PlaceholderTimeline previous = this.timeline;
                placeholderTimeline = new PlaceholderTimeline(timeline, previous.windowUid, previous.realUid);
            } else {
                placeholderTimeline = new PlaceholderTimeline(timeline, Timeline.Window.SINGLE_WINDOW_UID, PlaceholderTimeline.PLACEHOLDER_UID);
            }
            this.timeline = placeholderTimeline;
            periodIdToCreate = null;
        } else {
            Timeline.Window timelineWindow = this.window;
            Timeline.Period adPlaybackTracker = this.period;
            timeline.getWindow(0, timelineWindow);
            // Default start of the child's first window, used unless the pending request asked for
            // a different point.
            long windowDurationUs = timelineWindow.getDefaultPositionUs();
            Object windowUid = timelineWindow.uid;
            DeferredMediaPeriod pending = this.pendingPeriod;
            long requestedPositionUs = windowDurationUs;
            if (pending != null) {
                long startPositionUs = pending.startPositionUs;
                Object pendingUid = pending.periodId.periodUid;
                this.timeline.getPeriodByUid(pendingUid, adPlaybackTracker);
                // Example: a placeholder default of 0 and a pending start of 0 give 0, which
                // equals the placeholder default, so the child's default, say 5000000 us, is used
                // instead; a pending start of 2000000 us is kept as is.
                long positionInWindowUs = adPlaybackTracker.positionInWindowUs + startPositionUs;
                this.timeline.getWindow(0, timelineWindow, 0L);
                // When the pending start equals the placeholder window's default position, the new
                // window's value is used instead. Otherwise the requested start is kept.
                requestedPositionUs = positionInWindowUs == timelineWindow.getDefaultPositionUs() ? windowDurationUs : positionInWindowUs;
            }
            Pair periodPosition = timeline.getPeriodPosition(timelineWindow, adPlaybackTracker, 0, requestedPositionUs);
            Object periodUid = periodPosition.first;
            long periodPositionUs = ((Long) periodPosition.second).longValue();
            // Without an earlier timeline, the child's window uid and resolved period uid become
            // windowUid and realUid for all later translation.
            if (this.hasTimeline) {
                PlaceholderTimeline previous = this.timeline;
                this.timeline = new PlaceholderTimeline(timeline, previous.windowUid, previous.realUid);
            } else {
                this.timeline = new PlaceholderTimeline(timeline, windowUid, periodUid);
            }
            // adjustPeriodPosition clamps the pending seek first, and the pending period is
            // created only when its uid is found in the new timeline.
            if (pending == null || !adjustPeriodPosition(periodPositionUs)) {
                periodIdToCreate = null;
            } else {
                ItemEntry periodId = pending.periodId;
                Object pendingUid = periodId.periodUid;
                Object realUid = this.timeline.realUid;
                periodIdToCreate = periodId.withPeriodUid((realUid == null || !pendingUid.equals(PlaceholderTimeline.PLACEHOLDER_UID)) ? pendingUid : this.timeline.realUid);
            }
        }
        // The flags and the published timeline are updated before the pending period is created,
        // so any later createPeriod call builds its period directly.
        this.hasTimeline = true;
        this.pendingReset = true;
        refreshSourceInfo(this.timeline);
        if (periodIdToCreate != null) {
            DeferredMediaPeriod pending = this.pendingPeriod;
            pending.getClass();
            pending.createPeriod(periodIdToCreate);
        }
    }

    /**
     * Requires a non-null pendingPeriod, which every caller checks first. Returns false, leaving
     * pendingSeekUs unchanged, when the period's uid is not in the current timeline.
     */
    public final boolean adjustPeriodPosition(long positionUs) {
        DeferredMediaPeriod deferredMediaPeriod = this.pendingPeriod;
        int periodIndex = this.timeline.getIndexOfPeriod(deferredMediaPeriod.periodId.periodUid);
        if (periodIndex == -1) {
            return false;
        }
        this.timeline.getPeriod(periodIndex, this.period, false);
        // An unknown duration is C.TIME_UNSET, which is Long.MIN_VALUE + 1, and such a duration
        // skips the clamp.
        long durationUs = this.period.durationUs;
        // Keep the seek position inside a period of known duration
        if (durationUs != -9223372036854775807L && positionUs >= durationUs) {
            // Clamps to the last microsecond: a duration of 10000000 us with position 12000000
            // gives 9999999, and a zero duration gives 0 rather than -1.
            positionUs = Math.max(0L, durationUs - 1);
        }
        deferredMediaPeriod.pendingSeekUs = positionUs;
        return true;
    }
}
