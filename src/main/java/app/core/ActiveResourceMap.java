package app.core;

import java.lang.ref.ReferenceQueue;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The resources in use, held weakly by key. A background thread (ScheduledTask kind 1) takes the
 * references of collected resources off the queue and drops their entries until stopped.
 */
public final class ActiveResourceMap {
    public final HashMap refs = new HashMap();
    public final ReferenceQueue queue = new ReferenceQueue();
    public final ExecutorService monitorExecutor;
    public JobListener listener;
    public volatile boolean stopped;

    public ActiveResourceMap() {
        this.monitorExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                // Kind 0 runs the work at background priority.
                return new Thread(new ScheduledTask(0, runnable), "glide-active-resources");
            }
        });
        this.monitorExecutor.execute(new ScheduledTask(1, this));
    }

    /**
     * Holds resource weakly under key; a reference held before under that key is cleared.
     */
    public final synchronized void activate(DigestUpdatable key, EngineResource resource) {
        TargetWeakReference previous = (TargetWeakReference) this.refs.put(key, new TargetWeakReference(key, resource, this.queue));
        if (previous != null) {
            previous.cleanup = null;
            previous.clear();
        }
    }

    /**
     * Drops the entry of a cleared reference. A retained reference that still holds its resource
     * hands it back to the listener, which caches it.
     */
    public final void cleanup(TargetWeakReference ref) {
        synchronized (this) {
            this.refs.remove(ref.target);
            if (!ref.retained || ref.cleanup == null) {
                return;
            }
        }
        EngineResource resource = new EngineResource(ref.cleanup, true, false, ref.target, this.listener);
        this.listener.onResourceReleased(ref.target, resource);
    }
}
