/*
 * Wraps another media source and exposes a clipped copy of its timeline that begins at the first
 * window's default position and, unless durationUs is Long.MIN_VALUE, ends durationUs later. Each
 * period it creates is wrapped in a ClippingPeriod and kept in mediaPeriods, so refreshClipping
 * can push new bounds or a clipping error into the periods that are still live. A clipping error
 * stored by refreshClipping stops later timeline updates and is rethrown from
 * maybeThrowSourceInfoRefreshError until releaseSourceInternal clears it.
 */
package app.core;

import androidx.media3.exoplayer.source.ClippingMediaSource.IllegalClippingException;

import androidx.media3.common.Timeline;

import androidx.media3.exoplayer.upstream.Allocator;

import java.util.ArrayList;

/* Clips the timeline of a wrapped media source to start at its default position, optionally limited to a duration. */
public final class ClippingMediaSource extends BaseMediaSource {

  public final boolean enableInitialDiscontinuity;
  /**
   * Periods handed out by createPeriod and not yet released; whether this list is empty decides if
   * refreshClipping keeps the old bounds or computes new ones.
   */
  public final ArrayList mediaPeriods;
  public IllegalClippingException clippingError;
  public ClippedTimeline clippingTimeline;
  /**
   * Absolute end in the wrapped timeline, or Long.MIN_VALUE when durationUs is Long.MIN_VALUE.
   */
  public long endUs;
  public final long durationUs;
  /**
   * Absolute start in the wrapped timeline, set to the window's default position whenever the
   * bounds are recomputed.
   */
  public long startUs;
  public final Timeline.Window window;

  public ClippingMediaSource(
      BaseMediaSource2 mediaSource, long durationUs, boolean enableInitialDiscontinuity) {
    super(mediaSource);
    this.durationUs = durationUs;
    this.enableInitialDiscontinuity = enableInitialDiscontinuity;
    this.mediaPeriods = new ArrayList();
    this.window = new Timeline.Window();
  }

  public final void refreshClipping(Timeline timeline) {
    int i = 0;
    Timeline.Window timelineWindow = this.window;
    timeline.getWindow(0, timelineWindow);
    long windowPositionInPeriodUs = timelineWindow.defaultPositionUs;
    long durationUs = this.durationUs;
    ClippedTimeline clippedTimeline = this.clippingTimeline;
    ArrayList mediaPeriods = this.mediaPeriods;
    long endUs = durationUs;
    long startUs, endUs2;
    // While a clipped timeline exists and periods are live, the stored absolute bounds are kept
    // and re-expressed relative to the new default position, e.g. startUs 5_000_000 with a new
    // default position of 3_000_000 gives a clip start of 2_000_000.
    if (clippedTimeline != null && !mediaPeriods.isEmpty()) {
      startUs = this.startUs - windowPositionInPeriodUs;
      endUs2 = endUs != Long.MIN_VALUE ? this.endUs - windowPositionInPeriodUs : Long.MIN_VALUE;
    } else {
      // Otherwise the bounds are recomputed: a default position of 5_000_000 and durationUs
      // 10_000_000 give startUs 5_000_000 and endUs 15_000_000, and the timeline is built with 0
      // and 10_000_000.
      this.startUs = windowPositionInPeriodUs;
      if (endUs != Long.MIN_VALUE) {
        endUs += windowPositionInPeriodUs;
      }
      this.endUs = endUs;
      startUs = 0;
      endUs2 = durationUs;
      int size = mediaPeriods.size();
      // Periods still live at this point receive the new absolute bounds.
      for (int index = 0; index < size; index++) {
        ClippingPeriod clippingPeriod = (ClippingPeriod) mediaPeriods.get(index);
        long startUs2 = this.startUs;
        long endUs3 = this.endUs;
        clippingPeriod.startPositionUs = startUs2;
        clippingPeriod.endPositionUs = endUs3;
      }
    }
    final ClippedTimeline clippedTimeline2;
    try {
      clippedTimeline2 = new ClippedTimeline(timeline, startUs, endUs2);
      this.clippingTimeline = clippedTimeline2;
    } catch (IllegalClippingException e) {
      this.clippingError = e;
      for (; i < mediaPeriods.size(); i++) {
        ((ClippingPeriod) mediaPeriods.get(i)).pendingError = this.clippingError;
      }
      return;
    }
    refreshSourceInfo(clippedTimeline2);
  }

  @Override
  public final TrackSourceBase createPeriod(
      ItemEntry id, Allocator allocator, long startPositionUs) {
    // The inner period is created at the requested position and wrapped with the bounds that are
    // current at this moment.
    TrackSourceBase source = mediaSource.createPeriod(id, allocator, startPositionUs);
    ArrayList mediaPeriods = this.mediaPeriods;
    ClippingPeriod mediaPeriod =
        new ClippingPeriod(source, this.enableInitialDiscontinuity, this.startUs, this.endUs);
    mediaPeriods.add(mediaPeriod);
    return mediaPeriod;
  }

  @Override
  public final void maybeThrowSourceInfoRefreshError() {
    try {
      // A stored clipping error takes precedence over the wrapped source's error, and sneakyThrow
      // rethrows either one unchanged.
      IllegalClippingException throwable = this.clippingError;
      if (throwable != null) {
        throw throwable;
      }
      super.maybeThrowSourceInfoRefreshError();
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public final void releasePeriod(TrackSourceBase mediaPeriod) {
    ArrayList mediaPeriods = this.mediaPeriods;
    // Fails if the period was not created by this source or has already been released.
    Assertions.checkState(mediaPeriods.remove(mediaPeriod));
    TrackSourceBase source = ((ClippingPeriod) mediaPeriod).source;
    mediaSource.releasePeriod(source);
    // Once the last period is gone, the bounds are recomputed from the wrapped timeline, so later
    // periods start from its current default position.
    if (mediaPeriods.isEmpty()) {
      ForwardingTimeline clippingTimeline = this.clippingTimeline;
      // Throws NullPointerException if no clipped timeline was ever built.
      clippingTimeline.getClass();
      this.refreshClipping(clippingTimeline.timeline);
    }
  }

  @Override
  public final void releaseSourceInternal() {
    super.releaseSourceInternal();
    this.clippingError = null;
    this.clippingTimeline = null;
  }

  @Override
  public final void onTimelineChanged(Timeline timeline) {
    if (this.clippingError != null) {
      return;
    }
    this.refreshClipping(timeline);
  }

  // Rethrows any throwable, checked ones included, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
