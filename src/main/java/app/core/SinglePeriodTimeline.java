/*
 * A media timeline with exactly one period and one window, both built from the timing values and
 * flags passed to the constructor. The period is looked up only through the single UID. getWindow
 * may move the window position forward by a projection for dynamic, non-live content. Index-taking
 * methods assert that the index is 0.
 */
package app.core;

import androidx.media3.common.AdPlaybackState;

import androidx.media3.common.MediaItem;

import androidx.media3.common.Timeline;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

public final class SinglePeriodTimeline extends Timeline {

    /**
     * One period key shared by every instance; getIndexOfPeriod matches it by identity.
     */
    public static final Object UID = new Object();
    public final MediaItem.LiveConfiguration liveConfiguration;
    public final MediaItem mediaItem;
    public final Object manifest;
    public final long periodDurationUs;
    public final long presentationStartTimeUs;
    public final boolean isDynamic;
    public final boolean isLive;
    public final boolean isSeekable;
    public final long windowDefaultPositionUs;
    public final long windowDurationUs;
    public final long windowPositionInPeriodUs;
    public final long windowStartTimeUs;

    public SinglePeriodTimeline(long presentationStartTimeUs, long windowStartTimeUs, long periodDurationUs, long windowDurationUs, long windowDefaultPositionUs, long windowPositionInPeriodUs, boolean isSeekable, boolean isDynamic, boolean isLive, MediaHelper2 manifest, MediaItem mediaItem, MediaItem.LiveConfiguration liveConfiguration) {
        this.presentationStartTimeUs = presentationStartTimeUs;
        this.windowStartTimeUs = windowStartTimeUs;
        this.periodDurationUs = periodDurationUs;
        this.windowDurationUs = windowDurationUs;
        this.windowDefaultPositionUs = windowDefaultPositionUs;
        this.windowPositionInPeriodUs = windowPositionInPeriodUs;
        this.isSeekable = isSeekable;
        this.isDynamic = isDynamic;
        this.isLive = isLive;
        this.manifest = manifest;
        // Throws at once on a null media item.
        mediaItem.getClass();
        this.mediaItem = mediaItem;
        this.liveConfiguration = liveConfiguration;
    }

    @Override
    public final int getIndexOfPeriod(Object obj) {
        return UID.equals(obj) ? 0 : -1;
    }

    @Override
    public final Timeline.Period getPeriod(int periodIndex, Timeline.Period period, boolean setIds) {
        Assertions.checkIndex(periodIndex, 1);
        // The period spans periodDurationUs and is offset by the negated windowDefaultPositionUs.
        // The period uid is filled in only when setIds is true.
        period.set(null, setIds ? UID : null, 0, this.periodDurationUs, -this.windowDefaultPositionUs, AdPlaybackState.NONE, false);
        return period;
    }

    @Override
    public final int getPeriodCount() {
        return 1;
    }

    @Override
    public final Object getUidOfPeriod(int periodIndex) {
        Assertions.checkIndex(periodIndex, 1);
        return UID;
    }

    @Override
    public final Timeline.Window getWindow(int windowIndex, Timeline.Window timelineWindow, long projectionUs) {
        Assertions.checkIndex(windowIndex, 1);
        long positionUs = this.windowPositionInPeriodUs;
        // Projection applies only to dynamic content that is not live. For example, position
        // 1000000 with projection 500000 and duration 2000000 gives 1500000. A projection of
        // 1500000 overshoots to 2500000 and is replaced by the sentinel.
        if (this.isDynamic && !this.isLive && projectionUs != 0) {
            long durationUs = this.windowDurationUs;
            if (durationUs != -9223372036854775807L) {
                positionUs += projectionUs;
                if (positionUs > durationUs) {
                    positionUs = -9223372036854775807L;
                }
            } else {
                // A duration equal to the sentinel also turns the position into the sentinel
                // instead of projecting it.
                positionUs = -9223372036854775807L;
            }
        }
        Object windowUid = Timeline.Window.SINGLE_WINDOW_UID;
        // positionUs goes into the window's default-position slot. windowDefaultPositionUs goes
        // into the position-in-first-period slot, and first and last period indices are both 0.
        timelineWindow.set(windowUid, this.mediaItem, this.manifest, this.presentationStartTimeUs, this.windowStartTimeUs, -9223372036854775807L, this.isSeekable, this.isDynamic, this.liveConfiguration, positionUs, this.windowDurationUs, 0, 0, this.windowDefaultPositionUs);
        return timelineWindow;
    }

    @Override
    public final int getWindowCount() {
        return 1;
    }

    static {
        // Builds default media objects at class load; every result is held only in locals, so
        // nothing here is kept on the class.
        Stamp downloadHelper = new Stamp();
        ReadOnlyListIterator readOnlyListIterator = ImmutableList.EMPTY_ITERATOR;
        ImmutableObjectArray immutableObjectArray = ImmutableObjectArray.EMPTY;
        List list = Collections.EMPTY_LIST;
        ImmutableObjectArray immutableObjectArray2 = ImmutableObjectArray.EMPTY;
        PlaybackWindowBuilder playbackWindowBuilder = new PlaybackWindowBuilder();
        Sentinel2 sentinel2 = Sentinel2.EMPTY;
        Uri uri = Uri.EMPTY;
        if (uri != null) {
            new LocalSource(uri, null, null, list, immutableObjectArray2, -9223372036854775807L);
        }
        int defaultFlags = app.core.MediaItem.g;
        downloadHelper.toSnapshot();
        playbackWindowBuilder.build();
        MediaMetadata2 mediaMetadata2 = MediaMetadata2.EMPTY;
    }
}
