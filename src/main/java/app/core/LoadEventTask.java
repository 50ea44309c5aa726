/*
 * Defers a load-error callback into a Runnable. It holds every argument that onLoadError needs,
 * and kind selects which of two object layouts holder and listener follow.
 */
package app.core;

import android.util.Pair;

import java.io.IOException;

public final class LoadEventTask implements Runnable {

    public final Object holder;
    public final Object listener;
    public final LoadEventInfo loadInfo;
    public final MediaLoadData mediaData;
    public final IOException error;
    public final boolean wasCanceled;
    /**
     * 0 means holder is a MediaSourceEventDispatcher and listener a LoadEventListener. Any other
     * value means holder is a FormatHolder and listener a Pair.
     */
    public final int kind;

    public LoadEventTask(Object holder, Object listener, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException exception, boolean wasCanceled, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.listener = listener;
        this.loadInfo = loadEventInfo;
        this.mediaData = mediaLoadData;
        this.error = exception;
        this.wasCanceled = wasCanceled;
    }

    @Override
    public final void run() {
        // The casts in each branch depend on kind matching the types passed to the constructor. A
        // mismatch fails with a ClassCastException when run.
        switch (kind) {
            case 0: {
                final MediaSourceEventDispatcher mediaSourceEventDispatcher = (MediaSourceEventDispatcher) holder;
                final int windowIndex = mediaSourceEventDispatcher.windowIndex;
                // The dispatcher's handler field supplies the ItemEntry passed as the period id.
                final ItemEntry periodId = mediaSourceEventDispatcher.handler;
                ((LoadEventListener) listener).onLoadError(windowIndex, periodId, loadInfo, mediaData, error, wasCanceled);
                break;
            }
            default: {
                // Here the callback goes to the event listener of the MediaSourceHolder in the
                // FormatHolder's first slot, and not to the listener field.
                final MediaSourceHolder mediaSourceHolder = (MediaSourceHolder) ((FormatHolder) holder).first;
                final Pair pair = (Pair) listener;
                // The Pair carries the window index as an Integer in first and the ItemEntry in
                // second.
                mediaSourceHolder.eventListener.onLoadError(((Integer) pair.first).intValue(), (ItemEntry) pair.second, loadInfo, mediaData, error, wasCanceled);
                break;
            }
        }
    }

}
