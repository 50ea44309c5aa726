/*
 * Media source built from child sources kept in a map under caller-chosen keys. prepareChild
 * registers a child. It gives the child a per-key callback and a forwarder for its normal and DRM
 * events, and prepares the child with this source's transfer listener and session id. Enable,
 * disable, release and error checks are each passed on to every child. Subclasses supply the id
 * translation and react when a child's timeline is refreshed.
 */
package app.core;

import androidx.media3.datasource.TransferListener;

import androidx.media3.common.Timeline;

import android.os.Handler;

import java.util.Collection;
import java.util.HashMap;

public abstract class CompositeSourceBase extends BaseMediaSource2 {
    /**
     * Each key maps to the ServiceBundle holding that child, its callback and its event forwarder.
     * A key can appear only once, which prepareChild asserts.
     */
    public final HashMap childHolders = new HashMap();
    /**
     * Handler through which child events are delivered. It must be set before prepareChild runs,
     * because the getClass() calls there throw on null.
     */
    public Handler handler;
    /**
     * Passed unchanged to every child's prepareSource.
     */
    public TransferListener loader;

    /**
     * Keeps the child's window index unchanged unless overridden.
     */
    public int getWindowIndex(int windowIndex, Object object) {
        return windowIndex;
    }

    public abstract ItemEntry translateId(Object object, ItemEntry periodId);

    @Override // app.core.BaseMediaSource2
    public void onEnabled() {
        // Each child receives the callback created for it in prepareChild, so the call matches
        // that child's registration.
        for (ServiceBundle serviceBundle : (Collection<ServiceBundle>) this.childHolders.values()) {
            serviceBundle.mediaSource.enableSource(serviceBundle.caller);
        }
    }

    @Override // app.core.BaseMediaSource2
    public void releaseSourceInternal() {
        for (ServiceBundle serviceBundle : (Collection<ServiceBundle>) this.childHolders.values()) {
            BaseMediaSource2 mediaSource = serviceBundle.mediaSource;
            DelegatingCallback caller = serviceBundle.caller;
            CallDispatcher listener = serviceBundle.callerListener;
            // The child is released first. Then the forwarder is removed from both dispatchers it
            // was added to in prepareChild, so no further events from it reach this source.
            mediaSource.releaseSource(caller);
            mediaSource.removeEventListener(listener);
            mediaSource.removeDrmEventListener(listener);
        }
        // Emptying the map allows the same keys to be prepared again.
        this.childHolders.clear();
    }

    /**
     * Returns the position unchanged unless overridden.
     */
    public long getMediaPeriodPosition(Object object, long position, ItemEntry periodId) {
        return position;
    }

    public abstract void onChildSourceInfoRefreshed(Object object, BaseMediaSource2 mediaSource, Timeline timeline);

    public final void prepareChild(Object obj, BaseMediaSource2 baseMediaSource2) {
        HashMap map = this.childHolders;
        // A key may be prepared only once until releaseSourceInternal clears the map.
        Assertions.check(!map.containsKey(obj));
        // The callback and the forwarder are both tied to this key, so later calls and events can
        // be attributed to this child.
        DelegatingCallback delegatingCallback = new DelegatingCallback(this, obj);
        CallDispatcher callDispatcher = new CallDispatcher(this, obj);
        map.put(obj, new ServiceBundle(baseMediaSource2, delegatingCallback, callDispatcher));
        Handler handler = this.handler;
        // getClass() serves as a null check: it throws NullPointerException if the handler or a
        // dispatcher is unset.
        handler.getClass();

        baseMediaSource2.getClass();
        MediaSourceEventDispatcher mediaSourceEventDispatcher = baseMediaSource2.eventDispatcher;
        mediaSourceEventDispatcher.getClass();
        // Normal media events from the child are routed through the handler to the forwarder.
        mediaSourceEventDispatcher.listeners.add(new HandlerTarget(handler, callDispatcher));
        Handler handler2 = this.handler;
        handler2.getClass();

        MediaSourceEventDispatcher mediaSourceEventDispatcher2 = baseMediaSource2.drmEventDispatcher;
        mediaSourceEventDispatcher2.getClass();
        // DRM events are routed to the same forwarder in the same way.
        mediaSourceEventDispatcher2.listeners.add(new HandlerTarget(handler2, callDispatcher));
        TransferListener transferRequest = this.loader;

        SessionId sessionId = this.mediaSourceInfo;
        // This source's own session id must already be set, since the child is prepared with it.
        Assertions.checkNotNull(sessionId);
        baseMediaSource2.prepareSource(delegatingCallback, transferRequest, sessionId);
        // With no enabled listeners, the new child is disabled at once so its state matches this
        // source.
        if (this.enabledListeners.isEmpty()) {
            baseMediaSource2.disableSource(delegatingCallback);
        }
    }

    @Override // app.core.BaseMediaSource2
    public final void onSourceDisabled() {
        for (ServiceBundle serviceBundle : (Collection<ServiceBundle>) this.childHolders.values()) {
            serviceBundle.mediaSource.disableSource(serviceBundle.caller);
        }
    }

    @Override // app.core.BaseMediaSource2
    public void maybeThrowSourceInfoRefreshError() {
        // A pending error from any child is thrown. The first child to throw wins, in HashMap
        // iteration order, which is unspecified.
        for (ServiceBundle serviceBundle : (Collection<ServiceBundle>) this.childHolders.values()) {
            serviceBundle.mediaSource.maybeThrowSourceInfoRefreshError();
        }
    }
}
