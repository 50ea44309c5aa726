package app.core;

import java.io.IOException;

/**
 * Receives a media source's load events for the window index and media period they belong to
 * (the period is null for events of the whole source). Every method does nothing by default, so a
 * listener overrides only the events it wants; MediaSourceEventDispatcher calls them on each
 * listener's handler.
 */
public interface LoadEventListener {

    /** A load of media or metadata began. */
    default void onLoadStarted(int windowIndex, ItemEntry periodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
    }

    /** A load finished with all its data. */
    default void onLoadCompleted(int windowIndex, ItemEntry periodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
    }

    /** A load was stopped before it finished. */
    default void onLoadCanceled(int windowIndex, ItemEntry periodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
    }

    /** A load failed; wasCanceled tells whether the load gives up after this error. */
    default void onLoadError(int windowIndex, ItemEntry periodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData,
                             IOException error, boolean wasCanceled) {
    }

    /** Data that was loaded but not yet read was thrown away. */
    default void onUpstreamDiscarded(int windowIndex, ItemEntry periodId, MediaLoadData mediaLoadData) {
    }

    /** The format of the data handed to the renderers changed. */
    default void onDownstreamFormatChanged(int windowIndex, ItemEntry periodId, MediaLoadData mediaLoadData) {
    }
}
