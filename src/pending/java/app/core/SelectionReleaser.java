/*
 * When connectivity is reported as available, it restarts every tracked request that is neither
 * complete nor cleared. The work runs while holding the RequestManager monitor and iterates over
 * BitmapUtils.snapshot of the request set.
 */
package app.core;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class SelectionReleaser implements ConnectivityCallback {
    public final RequestManager lock;
    public final RequestTracker tracker;

    public SelectionReleaser(RequestManager requestManager, RequestTracker tracker) {
        this.lock = requestManager;
        this.tracker = tracker;
    }

    @Override
    public final void onConnectivityChanged(boolean z) {
        // A false value, meaning connectivity lost, does nothing.
        if (z) {
            RequestManager requestManager = this.lock;
            synchronized (requestManager) {
                RequestTracker tracker = this.tracker;
                Iterator it = BitmapUtils.snapshot((Set) tracker.requests).iterator();
                while (it.hasNext()) {
                    LoadRequest request = (LoadRequest) it.next();
                    // Finished and cleared requests are left alone. Each other request is cleared
                    // first, so it can be started again.
                    if (!request.isComplete() && !request.isCleared()) {
                        request.clear();
                        // A paused tracker only queues the request in pendingRequests; otherwise
                        // begin restarts it right away.
                        if (tracker.isPaused) {
                            ((HashSet) tracker.pendingRequests).add(request);
                        } else {
                            request.begin();
                        }
                    }
                }
            }
        }
    }
}
