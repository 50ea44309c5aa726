/*
 * Stands in for a media period that cannot be created yet. It records the period id, allocator and
 * start position, and createPeriod later asks the media source for the real period and forwards
 * calls to it. Until then, discardBuffer, isReady and offer cope with the missing period, while
 * the other query, seek and track methods forward straight to it and so need createPeriod to have
 * run first. When pendingSeekUs is set, it replaces the start position both at creation and in the
 * first selectTracks call. Callbacks from the real period are passed on to the stored callback
 * with this object as the source.
 */
package app.core;

import androidx.media3.exoplayer.source.TrackGroupArray;

import androidx.media3.exoplayer.upstream.Allocator;

import androidx.media3.exoplayer.LoadingInfo;

public final class DeferredMediaPeriod implements TrackSourceBase, EventSink {
    public EventSink callback;
    public final ItemEntry periodId;
    public final Allocator allocator;
    public final long startPositionUs;
    public BaseMediaSource2 mediaSource;
    public long pendingSeekUs;
    public TrackSourceBase period;

    public DeferredMediaPeriod(
            ItemEntry periodId, Allocator allocator, long startPositionUs) {
        this.periodId = periodId;
        this.allocator = allocator;
        this.startPositionUs = startPositionUs;
        // -9223372036854775807L marks "no pending position"
        this.pendingSeekUs = -9223372036854775807L;
    }

    /**
     * mediaSource must be assigned before this call. If continueLoading has already stored a
     * callback, loading starts at once on the new period from the resolved position.
     */
    public final void createPeriod(ItemEntry periodId) {
        long resolvedStartPositionUs = this.pendingSeekUs;
        if (resolvedStartPositionUs == -9223372036854775807L) {
            resolvedStartPositionUs = this.startPositionUs;
        }
        TrackSourceBase createPeriod =
                this.mediaSource.createPeriod(periodId, this.allocator, resolvedStartPositionUs);
        this.period = createPeriod;
        if (this.callback != null) {
            createPeriod.continueLoading(this, resolvedStartPositionUs);
        }
    }

    @Override
    public final void continueLoading(EventSink callback, long positionUs) {
        this.callback = callback;
        TrackSourceBase trackSourceBase = this.period;
        if (trackSourceBase != null) {
            long j = this.pendingSeekUs;
            trackSourceBase.continueLoading(this, j == -9223372036854775807L ? this.startPositionUs : j);
        }
    }

    @Override
    public final void discardBuffer() {
        TrackSourceBase trackSourceBase = this.period;
        if (trackSourceBase != null) {
            trackSourceBase.discardBuffer();
            return;
        }
        // With no period yet, this surfaces any source refresh error instead, provided a source is
        // set.
        BaseMediaSource2 baseMediaSource2 = this.mediaSource;
        if (baseMediaSource2 != null) {
            baseMediaSource2.maybeThrowSourceInfoRefreshError();
        }
    }

    @Override
    public final long getDuration() {
        return this.period.getDuration();
    }

    @Override
    public final long getNextLoadPositionUs() {
        return this.period.getNextLoadPositionUs();
    }

    @Override
    public final TrackGroupArray getTrackGroups() {
        return this.period.getTrackGroups();
    }

    @Override
    public final boolean isReady() {
        TrackSourceBase trackSourceBase = this.period;
        return trackSourceBase != null && trackSourceBase.isReady();
    }

    @Override
    public final void prepareAt(long positionUs) {
        this.period.prepareAt(positionUs);
    }

    @Override
    public final long reevaluateBuffer(long positionUs) {
        return this.period.reevaluateBuffer(positionUs);
    }

    @Override
    public final long getPosition() {
        return this.period.getPosition();
    }

    @Override
    public final void setPosition(long i) {
        this.period.setPosition(i);
    }

    @Override
    public final long selectTracks(
            TrackRenderer[] trackSelections,
            boolean[] mayRetainStreamFlags,
            MediaStage[] streams,
            boolean[] streamResetFlags,
            long positionUs) {
        long j2 = this.pendingSeekUs;
        // The pending position wins only when the caller asks for the original start position.
        // With startPositionUs 0 and pendingSeekUs 5_000_000, a request at 0 uses 5_000_000, while
        // a request at 2_000_000 keeps 2_000_000. Either way, the pending value is used up here.
        long startPositionUs =
                j2 != -9223372036854775807L && positionUs == this.startPositionUs ? j2 : positionUs;
        this.pendingSeekUs = -9223372036854775807L;
        return this.period
                .selectTracks(
                        trackSelections,
                        mayRetainStreamFlags,
                        streams,
                        streamResetFlags,
                        startPositionUs);
    }

    @Override
    public final long seekToUs(long j, RangeOffset seekParameters) {
        return this.period.seekToUs(j, seekParameters);
    }

    @Override
    public final boolean offer(LoadingInfo loadingInfo) {
        TrackSourceBase trackSourceBase = this.period;
        return trackSourceBase != null && trackSourceBase.offer(loadingInfo);
    }

    @Override
    public final void onSourceReady(TrackSourceBase trackSourceBase) {
        this.callback.onSourceReady(this);
    }

    @Override
    public final void onEvent(Playback source) {
        this.callback.onEvent(this);
    }
}
