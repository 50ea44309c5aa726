package app.core;

import android.util.Log;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Rejection policy of the shared download pool. The pool grows without bound, so a task is only
 * refused once the pool has been shut down; the refusal is logged and reported to the caller.
 */
public final class RejectedHandler implements RejectedExecutionHandler {
    @Override
    public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
        Log.w("BTNet", "download task rejected: " + executor);
        throw new RejectedExecutionException("Task " + runnable + " rejected from " + executor);
    }
}
