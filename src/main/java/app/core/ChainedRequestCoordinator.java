/*
 * Coordinates a thumbnail request and a full request under one shared lock and reports their
 * combined state to an optional parent. Both statuses start at 3. begin starts the thumbnail and
 * then the full request. Completion of the full request completes this node, tells the parent and
 * may clear the thumbnail. Completion, running and cleared queries read only the full status.
 * Focus, scroll and enable checks ask the parent first. Both requests must be assigned before
 * begin, clear, pause or isLeaf run, because those calls make no null checks.
 */
package app.core;

public final class ChainedRequestCoordinator implements NodeTree, Request2 {
    public volatile Request2 fullRequest;
    public boolean isStarting;
    /**
     * Every status read and write synchronizes on this caller-supplied monitor rather than on this
     * object.
     */
    public final Object lock;
    /**
     * Null means this node is the root: getRoot returns this, and every parent-permission check
     * passes.
     */
    public final NodeTree parent;
    public volatile Request2 thumbRequest;
    // status values: 1 running, 2 paused, 3 cleared, 4 complete
    public int fullStatus;
    public int thumbStatus;

    public ChainedRequestCoordinator(Object lock, NodeTree parent) {
        this.fullStatus = 3;
        this.thumbStatus = 3;
        this.lock = lock;
        this.parent = parent;
    }

    @Override
    public final boolean isLeaf() {
        boolean anySet;
        synchronized (lock) {
            anySet = thumbRequest.isLeaf() || fullRequest.isLeaf();
        }
        return anySet;
    }

    @Override
    public final boolean isCleared() {
        synchronized (lock) {
            return fullStatus == 3;
        }
    }

    @Override
    public final boolean isEquivalentTo(Request2 request) {
        if (request instanceof ChainedRequestCoordinator) {
            ChainedRequestCoordinator other = (ChainedRequestCoordinator) request;
            // A null request on this side matches only a null on the other side; otherwise the
            // child's own equivalence test decides.
            if ((fullRequest == null ? other.fullRequest == null : fullRequest.isEquivalentTo(other.fullRequest))
                    && (thumbRequest == null ? other.thumbRequest == null : thumbRequest.isEquivalentTo(other.thumbRequest))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void clear() {
        synchronized (lock) {
            isStarting = false;
            fullStatus = 3;
            thumbStatus = 3;
            thumbRequest.clear();
            fullRequest.clear();
        }
    }

    @Override
    public final void pause() {
        synchronized (lock) {
            // Each side is paused only when UiHelper.isValidMode rejects its current status, and
            // its status becomes 2 before its pause call.
            if (!UiHelper.isValidMode(thumbStatus)) {
                thumbStatus = 2;
                thumbRequest.pause();
            }

            if (!UiHelper.isValidMode(fullStatus)) {
                fullStatus = 2;
                fullRequest.pause();
            }

        }
    }

    @Override
    public final void attach(Request2 request) {
        synchronized (lock) {
            // A finished thumbnail only records its own status; it neither completes this node nor
            // notifies the parent.
            if (request.equals(thumbRequest)) {
                thumbStatus = 4;
            } else {
                fullStatus = 4;
                NodeTree parentNode = parent;
                if (parentNode != null) {
                    // The parent is told before the thumbnail is cleared, so at that moment it
                    // sees fullStatus 4 while the thumbnail may still be active.
                    parentNode.attach(this);
                }

                if (!UiHelper.isValidMode(thumbStatus)) {
                    thumbRequest.clear();
                }
            }

        }
    }

    @Override
    public final void begin() {
        synchronized (lock) {
            isStarting = true;

            try {
                // The thumbnail is skipped once the full request has completed or while it is
                // already running.
                if (fullStatus != 4 && thumbStatus != 1) {
                    thumbStatus = 1;
                    thumbRequest.begin();
                }

                // isStarting is checked again because the monitor is reentrant. If a clear() on
                // this thread runs during thumbRequest.begin(), it resets the flag, and the full
                // request then does not start.
                if (isStarting && fullStatus != 1) {
                    fullStatus = 1;
                    fullRequest.begin();
                }
            } finally {
                isStarting = false;
            }

        }
    }

    @Override
    public final boolean canFocus(Request2 request) {
        boolean allowed;
        synchronized (lock) {
            NodeTree parentNode = parent;
            // The full request may always take focus. The thumbnail may take focus only until the
            // full request completes.
            allowed = (parentNode == null || parentNode.canFocus(this))
                    && (request.equals(fullRequest) || fullStatus != 4);
        }
        return allowed;
    }

    @Override
    public final NodeTree getRoot() {
        synchronized (lock) {
            NodeTree root;
            if (parent != null) {
                root = parent.getRoot();
            } else {
                root = this;
            }

            return root;
        }
    }

    @Override
    public final boolean canScroll(Request2 request) {
        boolean allowed;
        synchronized (lock) {
            NodeTree parentNode = parent;
            allowed = (parentNode == null || parentNode.canScroll(this))
                    && request.equals(fullRequest) && !isLeaf();
        }
        return allowed;
    }

    @Override
    public final boolean isComplete() {
        boolean complete;
        synchronized (lock) {
            complete = fullStatus == 4;
        }

        return complete;
    }

    @Override
    public final boolean isRunning() {
        boolean running = true;
        synchronized (lock) {
            if (fullStatus != 1) {
                running = false;
            }
        }

        return running;
    }

    @Override
    public final boolean isEnabled(Request2 request) {
        boolean enabled;
        synchronized (lock) {
            NodeTree parentNode = parent;
            enabled = (parentNode == null || parentNode.isEnabled(this))
                    && request.equals(fullRequest) && fullStatus != 2;
        }
        return enabled;
    }

    @Override
    public final void detach(Request2 request) {
        synchronized (lock) {
            if (request.equals(fullRequest)) {
                // Only the full request's detach is forwarded to the parent; the thumbnail's just
                // records status 5.
                fullStatus = 5;
                NodeTree parentNode = parent;
                if (parentNode != null) {
                    parentNode.detach(this);
                }
            } else {
                thumbStatus = 5;
            }

        }
    }
}
