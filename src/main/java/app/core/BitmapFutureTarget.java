/*
 * Hands a loaded image from the loader's callbacks to a waiting thread: each callback sets a flag
 * under this object's lock and wakes all waiters, and get waits until any flag is set.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.os.Looper;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * A target to wait on: get blocks the calling thread (never the main thread) until the load has
 * delivered its image or failed.
 */
public final class BitmapFutureTarget extends ImageTarget {
    public Object resource;
    public boolean resultReceived;
    public boolean loadFailed;
    public boolean cancelled;

    public BitmapFutureTarget(int width, int height) {
        super(width, height);
    }

    public final synchronized Object get() throws InterruptedException, ExecutionException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalArgumentException("You must call this method on a background thread");
        }
        // The loop re-checks the flags after each wake, so a spurious wakeup keeps waiting;
        // cancellation is tested before failure, so a load failing after a clear still reports
        // CancellationException.
        while (!this.resultReceived && !this.loadFailed && !this.cancelled) {
            wait();
        }
        if (this.cancelled) {
            throw new CancellationException();
        }
        if (this.loadFailed) {
            throw new ExecutionException(new java.io.IOException("Failed to load resource"));
        }
        return this.resource;
    }

    @Override
    public final synchronized void setResource(Object resource) {
        this.resource = resource;
        this.resultReceived = true;
        notifyAll();
    }

    @Override
    public final synchronized void onLoadFailed(Drawable errorDrawable) {
        this.loadFailed = true;
        notifyAll();
    }

    @Override
    public final synchronized void onLoadCleared(Drawable placeHolderDrawable) {
        // A clear after a result or failure is not a cancel, so a later get still returns the
        // resource or reports the failure.
        if (!this.resultReceived && !this.loadFailed) {
            this.cancelled = true;
            notifyAll();
        }
    }
}
