/*
 * Media source that serves one progressive media item as a single period, publishing a timeline
 * built from the duration, dynamic flag and live-configuration flag it stores. Preparation saves
 * the transfer listener, binds the DRM manager to the calling thread's Looper and the player id,
 * and publishes a placeholder timeline at once. Each createPeriod builds a fresh data source and
 * passes it, with the shared DRM manager, error policy, event dispatchers and this source as
 * listener, to a new ProgressiveMediaPeriod. updateSourceInfo replaces the placeholder with a real
 * timeline once values are reported, and releasePeriod tears a period down.
 */
package app.core;

import androidx.media3.common.MediaItem;

import androidx.media3.datasource.TransferListener;

import androidx.media3.exoplayer.upstream.Allocator;

import android.net.Uri;
import android.os.Looper;

import java.util.Objects;

public final class ProgressiveMediaSource extends BaseMediaSource2 {
    /**
     * Within this class it is read and replaced only through the synchronized getMediaItem and
     * setMediaItem.
     */
    public MediaItem mediaInfo;

    public final Loader dataSourceFactory;
    public final ForwardingAction extractorsFactory;
    public final MediaPipeline drmSessionManager;
    public final SubtitleCodecFactory loadErrorHandlingPolicy;
    /**
     * Passed unchanged to every period this source creates.
     */
    public final int continueLoadingCheckIntervalBytes;

    /**
     * True until the first updateSourceInfo call; while it is true the published timeline is
     * wrapped as a placeholder.
     */
    public boolean isTimelineUnset;
    public boolean isDynamic;
    /**
     * Starts unset and is used as the duration of the published timeline, passed twice to its
     * constructor.
     */
    public long pendingResetPositionUs;
    /**
     * When true the media item's live configuration is attached to the published timeline.
     */
    public boolean hasManifest;

    public TransferListener transferListener;

    public ProgressiveMediaSource(
            MediaItem mediaInfo,
            final Loader dataSourceFactory,
            final ForwardingAction extractorsFactory,
            final MediaPipeline drmSessionManager,
            final SubtitleCodecFactory loadErrorHandlingPolicy,
            final int continueLoadingCheckIntervalBytes) {
        this.mediaInfo = mediaInfo;
        this.dataSourceFactory = dataSourceFactory;
        this.extractorsFactory = extractorsFactory;
        this.drmSessionManager = drmSessionManager;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
        this.continueLoadingCheckIntervalBytes = continueLoadingCheckIntervalBytes;
        this.isTimelineUnset = true;
        // -9223372036854775807L marks an unset time
        this.pendingResetPositionUs = -9223372036854775807L;
    }

    @Override
    public void prepareSourceInternal(final TransferListener transferListener) {
        this.transferListener = transferListener;
        // requireNonNull throws if the calling thread has no Looper, which the DRM manager is
        // bound to next.
        final Looper looper = Objects.requireNonNull(Looper.myLooper());
        Assertions.checkStateNotNull(playerId);
        drmSessionManager.setListener(looper, playerId);
        drmSessionManager.flush();
        // Publishes the placeholder timeline right away, before any period has reported a
        // duration.
        notifySourceInfoRefreshed();
    }

    @Override
    public synchronized MediaItem getMediaItem() {
        return mediaInfo;
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() {

    }

    @Override
    public TrackSourceBase createPeriod(final ItemEntry id, final Allocator allocator, final long startPositionUs) {
        // Each period gets its own data source; the transfer listener is attached only once
        // prepareSourceInternal has stored one.
        final DataSource dataSource = dataSourceFactory.createDataSource();
        if (transferListener != null) {
            dataSource.addTransferListener(transferListener);
        }
        // The current item's local configuration supplies the uri and a time in milliseconds,
        // converted to microseconds for the period.
        final LocalConfiguration localConfiguration = getMediaItem().localConfiguration;
        final Uri uri = localConfiguration.uri;
        Assertions.checkStateNotNull(playerId);
        // The extractors factory's payload is cast to UriResolver, so any other payload type makes
        // this throw.
        final UriResolver extractors = (UriResolver) extractorsFactory.payload;
        // Two dispatchers are built per period: one from the DRM listener list tagged with this
        // period id, and one for media source events.
        return new ProgressiveMediaPeriod(uri, dataSource, new EncodingResult(extractors), drmSessionManager, new MediaSourceEventDispatcher(drmEventDispatcher.listenerAndHandlers, 0, id), loadErrorHandlingPolicy, createEventDispatcher(id), this, allocator, continueLoadingCheckIntervalBytes, Util.msToUs(localConfiguration.timeMs));
    }

    @Override
    public void releasePeriod(final TrackSourceBase mediaPeriod) {
        final ProgressiveMediaPeriod period = (ProgressiveMediaPeriod) mediaPeriod;
        // Sample queues are drained only for periods that finished preparing.
        if (period.prepared) {
            // Empty every sample queue and drop its DRM session reference
            for (SampleQueue sampleQueue : period.sampleQueues) {
                sampleQueue.discardToEnd();
                final DrmSession drmSession = sampleQueue.currentDrmSession;
                // Queues that never acquired a session skip the release, and downstreamFormat is
                // cleared only alongside a released session.
                if (drmSession != null) {
                    drmSession.release(sampleQueue.drmEventDispatcher);
                    sampleQueue.currentDrmSession = null;
                    sampleQueue.downstreamFormat = null;
                }
            }
        }
        period.loader.release(period);
        // A null token removes every pending callback and message, so nothing the period queued
        // runs after release.
        period.handler.removeCallbacksAndMessages(null);
        period.callback = null;
        period.released = true;
    }

    @Override
    public void releaseSourceInternal() {
        // Undoes the DRM manager setup made in prepareSourceInternal.
        drmSessionManager.release();
    }

    @Override
    public synchronized void setMediaItem(final MediaItem mediaItem) {
        this.mediaInfo = mediaItem;
    }

    public void notifySourceInfoRefreshed() {
        final MediaItem mediaItem = getMediaItem();
        // The stored duration and isDynamic go into a fresh timeline, and the live configuration
        // is included only when hasManifest is set.
        final SinglePeriodTimeline timeline = new SinglePeriodTimeline(-9223372036854775807L, -9223372036854775807L, pendingResetPositionUs, pendingResetPositionUs, 0L, 0L, isDynamic, false, false, null, mediaItem, hasManifest ? mediaItem.liveConfiguration : null);
        // Until the first update arrives the timeline is wrapped in a placeholder.
        refreshSourceInfo(isTimelineUnset ? new PlaceholderTimeline2(timeline) : timeline);
    }

    public void updateSourceInfo(long durationUs, final boolean treatAsDynamic, final boolean isLocal) {
        // An unset duration keeps the stored one, e.g. an unknown length reported after a known
        // length leaves that length in place.
        if (durationUs == -9223372036854775807L) {
            durationUs = pendingResetPositionUs;
        }
        // A new timeline is published only on the first call or when any stored value changed, so
        // repeated identical reports send nothing.
        if (isTimelineUnset || pendingResetPositionUs != durationUs || isDynamic != treatAsDynamic || hasManifest != isLocal) {
            pendingResetPositionUs = durationUs;
            isDynamic = treatAsDynamic;
            hasManifest = isLocal;
            isTimelineUnset = false;
            notifySourceInfoRefreshed();
        }
    }
}
