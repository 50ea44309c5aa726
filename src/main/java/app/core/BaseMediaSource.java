package app.core;

import android.os.Handler;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Timeline;
import androidx.media3.datasource.TransferListener;

/**
 * A source that wraps one child source (mediaSource) and passes its media item through. The child
 * is prepared by prepareChildSource (by default as soon as this source is prepared), its timeline
 * changes arrive in onTimelineChanged (published unchanged by default), and the period ids it
 * reports are mapped by maskMediaPeriodId (unchanged by default).
 */
public abstract class BaseMediaSource extends CompositeSourceBase {
    public final BaseMediaSource2 mediaSource;

    public BaseMediaSource(BaseMediaSource2 mediaSource) {
        this.mediaSource = mediaSource;
    }

    @Override
    public MediaItem getMediaItem() {
        return this.mediaSource.getMediaItem();
    }

    @Override
    public void setMediaItem(MediaItem mediaItem) {
        this.mediaSource.setMediaItem(mediaItem);
    }

    @Override
    public Timeline getInitialTimeline() {
        return this.mediaSource.getInitialTimeline();
    }

    @Override
    public boolean isSingleWindow() {
        return this.mediaSource.isSingleWindow();
    }

    @Override
    public final void prepareSourceInternal(TransferListener mediaTransferListener) {
        this.loader = mediaTransferListener;
        this.handler = new Handler(android.os.Looper.myLooper());
        prepareSourceInternal();
    }

    /** Prepares the child; subclasses that defer it override this. */
    public void prepareSourceInternal() {
        prepareChildSource();
    }

    public final void prepareChildSource() {
        prepareChild(null, this.mediaSource);
    }

    /** Releases the child (the composite release). */
    public void resetInternal() {
        super.releaseSourceInternal();
    }

    @Override
    public final void onChildSourceInfoRefreshed(Object object, BaseMediaSource2 mediaSource, Timeline timeline) {
        onTimelineChanged(timeline);
    }

    /** The child's new timeline; published as this source's by default. */
    public void onTimelineChanged(Timeline timeline) {
        refreshSourceInfo(timeline);
    }

    @Override
    public final ItemEntry translateId(Object object, ItemEntry periodId) {
        return maskMediaPeriodId(periodId);
    }

    public ItemEntry maskMediaPeriodId(ItemEntry id) {
        return id;
    }
}
