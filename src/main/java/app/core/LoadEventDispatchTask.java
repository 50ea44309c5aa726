package app.core;

/**
 * Hands one load event to one listener on the listener's handler, for the window and period of
 * the dispatcher that posted it. kind tells the event: 2 started, 1 completed, 0 canceled (errors
 * go through LoadEventTask, which also carries the exception).
 */
public final class LoadEventDispatchTask implements Runnable {
    public final MediaSourceEventDispatcher dispatcher;
    public final LoadEventListener listener;
    public final LoadEventInfo loadEventInfo;
    public final MediaLoadData mediaLoadData;
    public final int kind;

    public LoadEventDispatchTask(MediaSourceEventDispatcher dispatcher, LoadEventListener listener,
                                 LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, int kind) {
        this.dispatcher = dispatcher;
        this.listener = listener;
        this.loadEventInfo = loadEventInfo;
        this.mediaLoadData = mediaLoadData;
        this.kind = kind;
    }

    @Override
    public final void run() {
        int windowIndex = this.dispatcher.windowIndex;
        ItemEntry periodId = this.dispatcher.handler;
        switch (this.kind) {
            case 2:
                this.listener.onLoadStarted(windowIndex, periodId, this.loadEventInfo, this.mediaLoadData);
                return;
            case 1:
                this.listener.onLoadCompleted(windowIndex, periodId, this.loadEventInfo, this.mediaLoadData);
                return;
            default:
                this.listener.onLoadCanceled(windowIndex, periodId, this.loadEventInfo, this.mediaLoadData);
        }
    }
}
