package app.core;

/**
 * A composite source's prepared child: the child source, the callback it reports to and the
 * listener added for its events. All three are fixed at construction.
 */
public final class ServiceBundle {

    public final BaseMediaSource2 mediaSource;

    public final DelegatingCallback caller;

    public final CallDispatcher callerListener;

    public ServiceBundle(BaseMediaSource2 mediaSource, DelegatingCallback caller, CallDispatcher callerListener) {
        this.mediaSource = mediaSource;
        this.caller = caller;
        this.callerListener = callerListener;
    }
}
