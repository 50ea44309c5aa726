package app.core;

import androidx.media3.common.Format;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fans each event out to every registered listener on that listener's handler. Start and end times
 * arrive in microseconds and reach listeners in milliseconds.
 */
public final class MediaSourceEventDispatcher {

  /**
   * Iterating a CopyOnWriteArrayList walks a snapshot. Adding or removing listeners during a
   * dispatch never throws ConcurrentModificationException and doesn't change who receives the
   * current event.
   */
  public final CopyOnWriteArrayList<HandlerTarget> listeners;
  public final int windowIndex;
  /**
   * Holds the ItemEntry passed as mediaPeriodId. dispatchUpstreamDiscarded requires it to be
   * non-null.
   */
  public final ItemEntry handler;

  /**
   * Creates an event dispatcher.
   *
   * @param listeners The listeners to notify, each with the handler it is notified on.
   * @param windowIndex The window index.
   * @param mediaPeriodId The {@link ItemEntry}.
   */
  public MediaSourceEventDispatcher(
      CopyOnWriteArrayList<HandlerTarget> listeners,
      int windowIndex,
      ItemEntry mediaPeriodId) {
    this.listeners = listeners;
    this.windowIndex = windowIndex;
    this.handler = mediaPeriodId;
  }

  /**
   * Builds media load data of data type 1 without an end time and dispatches it through
   * {@link #dispatchMediaLoad(MediaLoadData)}.
   *
   * @param mediaStartTimeUs The media start time in microseconds.
   */
  public void dispatchMediaLoad(
      int trackType,
      Format trackFormat,
      int trackSelectionReason,
      Object trackSelectionData,
      long mediaStartTimeUs) {
    // Only the start time is converted. The end-time constant is passed as is, without going
    // through Util.usToMs.
    dispatchMediaLoad(
        new MediaLoadData(
            /* dataType= */ 1,
            trackType,
            trackFormat,
            trackSelectionReason,
            trackSelectionData,
            Util.usToMs(mediaStartTimeUs),
            /* mediaEndTimeMs= */ -9223372036854775807L));
  }

  /**
   * Posts the given load data to every listener on its handler.
   *
   * <p>Listeners registered at the time the method is called are notified. A listener that
   * registered later won't receive the event.
   *
   * @param mediaLoadData The {@link MediaLoadData} to be passed to the listeners.
   */
  public void dispatchMediaLoad(MediaLoadData mediaLoadData) {
    for (HandlerTarget holder : listeners) {
      Object listener = holder.target;
      Util.postOrRun(holder.handler, new TaskRunnable8(this, listener, mediaLoadData, 22));
    }
  }

    /**
     * Posts a load-started event to every listener on its handler.
     *
     * <p>Listeners registered at the time the method is called are notified. A listener that
     * registered later won't receive the event.
     *
     * @param loadEventInfo The load event info.
     * @param mediaLoadData The media load data.
     */
    public void dispatchLoadStarted(LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        // Started, completed and canceled all use LoadEventDispatchTask, told apart by the
        // trailing value: 2, 1 and 0.
        for (HandlerTarget holder : listeners) {
            LoadEventListener mediaSourceEventListener = (LoadEventListener) holder.target;
            Util.postOrRun(
                    holder.handler,
                    new LoadEventDispatchTask(
                            this,
                            mediaSourceEventListener,
                            loadEventInfo,
                            mediaLoadData,
                            2));
        }
    }

    /**
     * Both times go through Util.usToMs before the event is built.
     */
    public void dispatchLoadStarted(
            LoadEventInfo loadEventInfo,
            int dataType,
            int trackType,
            Format trackFormat,
            int trackSelectionReason,
            Object trackSelectionData,
            long mediaStartTimeUs,
            long mediaEndTimeUs) {

        dispatchLoadStarted(
                loadEventInfo,
                new MediaLoadData(
                        dataType,
                        trackType,
                        trackFormat,
                        trackSelectionReason,
                        trackSelectionData,
                        Util.usToMs(mediaStartTimeUs),
                        Util.usToMs(mediaEndTimeUs)));
    }

    /**
     * Builds media load data from the given values and dispatches it through
     * {@link #dispatchLoadCompleted(LoadEventInfo, MediaLoadData)}.
     *
     * @param mediaStartTimeUs The media start time in microseconds.
     * @param mediaEndTimeUs The media end time in microseconds.
     */
    public void dispatchLoadCompleted(
            LoadEventInfo loadEventInfo,
            int dataType,
            int trackType,
            Format trackFormat,
            int trackSelectionReason,
            Object trackSelectionData,
            long mediaStartTimeUs,
            long mediaEndTimeUs) {

        dispatchLoadCompleted(
                loadEventInfo,
                new MediaLoadData(
                        dataType,
                        trackType,
                        trackFormat,
                        trackSelectionReason,
                        trackSelectionData,
                        Util.usToMs(mediaStartTimeUs),
                        Util.usToMs(mediaEndTimeUs)));
    }

    /**
     * Posts a load-completed event to every listener on its handler.
     *
     * <p>Listeners registered at the time the method is called are notified. A listener that
     * registered later won't receive the event.
     *
     * @param loadEventInfo The load event info.
     * @param mediaLoadData The media load data.
     */
    public void dispatchLoadCompleted(
            LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        for (HandlerTarget holder : listeners) {
            LoadEventListener mediaSourceEventListener = (LoadEventListener) holder.target;
            Util.postOrRun(
                    holder.handler,
                    new LoadEventDispatchTask(
                            this,
                            mediaSourceEventListener,
                            loadEventInfo,
                            mediaLoadData,
                            1));
        }
    }

    /**
     * Builds media load data from the given values and dispatches it through
     * {@link #dispatchLoadError(LoadEventInfo, MediaLoadData, IOException, boolean)}.
     *
     * @param mediaStartTimeUs The media start time in microseconds.
     * @param mediaEndTimeUs The media end time in microseconds.
     */
    public void dispatchLoadError(
            LoadEventInfo loadEventInfo,
            int dataType,
            int trackType,
            Format trackFormat,
            int trackSelectionReason,
            Object trackSelectionData,
            long mediaStartTimeUs,
            long mediaEndTimeUs,
            IOException error,
            boolean wasCanceled) {

        dispatchLoadError(
                loadEventInfo,
                new MediaLoadData(
                        dataType,
                        trackType,
                        trackFormat,
                        trackSelectionReason,
                        trackSelectionData,
                        Util.usToMs(mediaStartTimeUs),
                        Util.usToMs(mediaEndTimeUs)),
                error,
                wasCanceled);
    }

    /**
     * Posts a load-error event to every listener on its handler.
     *
     * <p>Listeners registered at the time the method is called are notified. A listener that
     * registered later won't receive the event.
     *
     * @param loadEventInfo The load event info.
     * @param mediaLoadData The media load data.
     */
    public void dispatchLoadError(
            LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData,
            IOException error,
            boolean wasCanceled) {
        // Errors use LoadEventTask instead, so the exception and the cancel flag reach the
        // listener along with the load data.
        for (HandlerTarget holder : listeners) {
            Object listener = holder.target;
            Util.postOrRun(
                    holder.handler,
                    new LoadEventTask(
                            this,
                            listener,
                            loadEventInfo,
                            mediaLoadData,
                            error,
                            wasCanceled,
                            0));
        }
    }

    /**
     * Fills in trackType -1, no format, reason 0 and no selection data. It passes the same
     * constant for both times, and the overload converts those with Util.usToMs like any other
     * time.
     */
    public void dispatchLoadErrorWithDefaults(
            LoadEventInfo loadEventInfo, int dataType, IOException error, boolean wasCanceled) {
        dispatchLoadError(
                loadEventInfo,
                dataType,
                /* trackType= */ -1,
                null,
                /* trackSelectionReason= */ 0,
                null,
                /* mediaStartTimeUs= */ -9223372036854775807L,
                /* mediaEndTimeUs= */ -9223372036854775807L,
                error,
                wasCanceled);
    }

    /**
     * Builds media load data from the given values and dispatches it through
     * {@link #dispatchLoadCanceled(LoadEventInfo, MediaLoadData)}.
     *
     * @param mediaStartTimeUs The media start time in microseconds.
     * @param mediaEndTimeUs The media end time in microseconds.
     */
    public void dispatchLoadCanceled(
            LoadEventInfo loadEventInfo,
            int dataType,
            int trackType,
            Format trackFormat,
            int trackSelectionReason,
            Object trackSelectionData,
            long mediaStartTimeUs,
            long mediaEndTimeUs) {
        dispatchLoadCanceled(
                loadEventInfo,
                new MediaLoadData(
                        dataType,
                        trackType,
                        trackFormat,
                        trackSelectionReason,
                        trackSelectionData,
                        Util.usToMs(mediaStartTimeUs),
                        Util.usToMs(mediaEndTimeUs)));
    }

    /**
     * Posts a load-canceled event to every listener on its handler.
     *
     * <p>Listeners registered at the time the method is called are notified. A listener that
     * registered later won't receive the event.
     *
     * @param loadEventInfo The load event info.
     * @param mediaLoadData The media load data.
     */
    public void dispatchLoadCanceled(
            LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        for (HandlerTarget holder : listeners) {
            LoadEventListener mediaSourceEventListener = (LoadEventListener) holder.target;
            Util.postOrRun(
                    holder.handler,
                    new LoadEventDispatchTask(
                            this,
                            mediaSourceEventListener,
                            loadEventInfo,
                            mediaLoadData,
                            0));
        }
    }

    /**
     * Posts an upstream-discarded event with the given {@code data} and this dispatcher's
     * {@link ItemEntry} to every listener on its handler.
     *
     * <p>Listeners registered at the time the method is called are notified. A listener that
     * registered later won't receive the event.
     *
     * @param mediaLoadData The {@link MediaLoadData} to be passed to the listeners.
     */
    public void dispatchUpstreamDiscarded(MediaLoadData mediaLoadData) {
        ItemEntry mediaPeriodId = handler;
        // Fails fast when no period id is set.
        mediaPeriodId.getClass();
        // The null check comes before the loop, so when it throws no listener has been notified.
        for (HandlerTarget holder : listeners) {
            Object listener = holder.target;
            Util.postOrRun(
                    holder.handler,
                    new DeferredTask3(
                            this, listener, mediaPeriodId, mediaLoadData, 2));
        }
    }

}
