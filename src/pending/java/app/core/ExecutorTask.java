/*
 * Runnable whose mode selects one of three jobs. Mode 0 delivers a load failure and mode 1 a ready
 * resource from a LoadEngine to an ImageRequest; any other mode runs a wrapped Runnable for a
 * NamedThreadFactory. Both delivery modes lock the request first and then the engine, check that
 * the request is still a registered listener, call it, and release the engine. Owner and task are
 * untyped, and each mode casts them to the types it expects.
 */
package app.core;

import android.os.StrictMode;
import android.util.Log;

public final class ExecutorTask implements Runnable {
    public final int mode;

    public final Object owner;

    public final Object task;

    @Override
    public void run() {
        
        switch (this.mode) {
            case 0:
                {
                    ImageRequest stateVerifier = (ImageRequest) this.task;
                    // The guard check comes before the locks; request lock outside engine lock is
                    // the nesting both delivery modes use.
                    stateVerifier.guard.verify();
                    synchronized (stateVerifier.lock) {
                        synchronized ((LoadEngine) this.owner) {
                            JobRegistry engineJob = ((LoadEngine) this.owner).jobs;
                            ImageRequest cb = (ImageRequest) this.task;
                            // Only a request still registered with the direct executor is
                            // notified; a removed one is skipped, but the engine is still
                            // released.
                            if (engineJob.listeners.contains(new ListenerKey(cb, Closer.DIRECT_EXECUTOR))) {
                                LoadEngine loadEngine = (LoadEngine) this.owner;
                                cb = (ImageRequest) this.task;
                                try {
                                    cb.onLoadFailed(loadEngine.exception, 5);
                                } catch (Throwable th) {
                                    throw new CallbackFailedException(th);
                                }
                            }
                            ((LoadEngine) this.owner).release();
                        }
                    }
                    break;
                }
            case 1:
                {
                    finishLoad();
                    return;
                }
            default:
                {
                    NamedThreadFactory namedThreadFactory = (NamedThreadFactory) this.owner;
                    // With the daemon flag set, this thread gets a policy that kills the process
                    // on any network access.
                    if (namedThreadFactory.daemon) {
                        StrictMode.ThreadPolicy.Builder threadPolicyBuilder;
                        threadPolicyBuilder = new StrictMode.ThreadPolicy.Builder();
                        StrictMode.setThreadPolicy(threadPolicyBuilder.detectNetwork().penaltyDeath().build());
                    }
                    try {
                        Runnable runnable = (Runnable) this.task;
                        runnable.run();
                    } catch (Throwable th) {
                        namedThreadFactory.marker.getClass();
                        if (Log.isLoggable("GlideExecutor", 6)) {
                            Log.e("GlideExecutor", "Request threw uncaught throwable", th);
                        }
                    }
                    return;
                }
        }
    }

    public ExecutorTask(Object obj, Object obj2, int i) {
        this.mode = i;
        this.owner = obj;
        this.task = obj2;
    }

    private void finishLoad() {
        ImageRequest stateVerifier = (ImageRequest) this.task;
        stateVerifier.guard.verify();
        synchronized (stateVerifier.lock) {
            synchronized ((LoadEngine) this.owner) {
                JobRegistry engineJob = ((LoadEngine) this.owner).jobs;
                ImageRequest cb = (ImageRequest) this.task;
                if (engineJob.listeners.contains(new ListenerKey(cb, Closer.DIRECT_EXECUTOR))) {
                    ((LoadEngine) this.owner).resource.acquire();
                    LoadEngine loadEngine = (LoadEngine) this.owner;
                    cb = (ImageRequest) this.task;
                    try {
                        cb.onResourceReady(loadEngine.resource, loadEngine.dataSource, loadEngine.key);
                    } catch (Throwable th) {
                        throw new CallbackFailedException(th);
                    }
                    ((LoadEngine) this.owner).finishRequest((ImageRequest) this.task);
                }
                ((LoadEngine) this.owner).release();
            }
        }
    }
}
