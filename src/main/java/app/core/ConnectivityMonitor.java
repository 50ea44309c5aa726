/*
 * Does one of three unrelated jobs, chosen by the constructor: it edits one LruDiskStore entry,
 * holds two 16-float matrices with a TimedQueue, or watches the network through a
 * NetworkStateCallback registered with ConnectivityManager. The three Object fields hold different
 * types for each job. Each method casts them to the types its own constructor stored, so calling
 * it on an instance built for another job throws ClassCastException.
 */
package app.core;

import android.net.ConnectivityManager;
import android.opengl.Matrix;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public final class ConnectivityMonitor implements Controllable {
    public final Object cacheEntry;
    public boolean isConnected;
    public final Object lock;
    public final Object writtenFlags;

    /**
     * Builds a rotation about the Y axis from the x-z part of source by putting source[10] and
     * source[8], scaled to unit length, into entries 0, 2, 8 and 10 of a column-major identity
     * matrix. For example, source[8] = 3 and source[10] = 4 give a length of 5, so the entries
     * become 0.8, 0.6, -0.6 and 0.8. If both values are zero, every entry becomes NaN.
     */
    public static void setRotationMatrix(float[] matrix, float[] source) {
        Matrix.setIdentityM(matrix, 0);
        float sqrt = (float) Math.sqrt((double) ((source[10] * source[10]) + (source[8] * source[8])));
        matrix[0] = source[10] / sqrt;
        matrix[2] = source[8] / sqrt;
        matrix[8] = -source[8] / sqrt;
        matrix[10] = source[10] / sqrt;
    }

    /**
     * No written flags are kept once the entry is readable. Otherwise there is one flag per store
     * value, and getFile sets them.
     */
    public ConnectivityMonitor(LruDiskStore store, DiskCacheEntry diskCacheEntry) {
        this.lock = store;
        this.cacheEntry = diskCacheEntry;
        this.writtenFlags = diskCacheEntry.readable ? null : new boolean[store.valueCount];
    }

    public ConnectivityMonitor() {
        this.cacheEntry = new float[16];
        this.writtenFlags = new float[16];
        this.lock = new TimedQueue();
    }

    /**
     * Unregisters the callback that isDone registered.
     */
    @Override
    public final void start() {
        ((ConnectivityManager) ((DiskCacheSupplier) this.writtenFlags).get()).unregisterNetworkCallback((NetworkStateCallback) this.lock);
    }

    /**
     * Takes the connection state from whether a network is active right now, then registers the
     * callback to hear later changes. If registration throws a RuntimeException, it is logged at
     * warning level (5) and the method returns false.
     */
    @Override
    public final boolean isDone() {
        DiskCacheSupplier diskCacheSupplier = (DiskCacheSupplier) this.writtenFlags;
        boolean connected = false;
        if (((ConnectivityManager) diskCacheSupplier.get()).getActiveNetwork() != null) {
            connected = true;
        }
        this.isConnected = connected;
        try {
            ((ConnectivityManager) diskCacheSupplier.get()).registerDefaultNetworkCallback((NetworkStateCallback) this.lock);
            return true;
        } catch (RuntimeException e) {
            if (Log.isLoggable("ConnectivityMonitor", 5)) {
                Log.w("ConnectivityMonitor", "Failed to register callback", e);
            }
            return false;
        }
    }

    public final void createFile() throws IOException {
        LruDiskStore.completeEdit((LruDiskStore) this.lock, this, false);
    }

    /**
     * Only the entry's current editor may get the file, and this is checked under the store's
     * lock. If the entry is not yet readable, value 0 is marked as written. The store directory is
     * created so that the caller can write the dirty file.
     */
    public File getFile() {
        File file;
        synchronized (((LruDiskStore) this.lock)) {
            DiskCacheEntry diskCacheEntry = (DiskCacheEntry) this.cacheEntry;
            if (diskCacheEntry.editor == this) {
                if (!diskCacheEntry.readable) {
                    ((boolean[]) this.writtenFlags)[0] = true;
                }
                file = diskCacheEntry.dirtyFiles[0];
                ((LruDiskStore) this.lock).directory.mkdirs();
            } else {
                throw new IllegalStateException();
            }
        }
        return file;
    }

    public ConnectivityMonitor(DiskCacheSupplier diskCacheSupplier, ConnectivityCallback connectivityCallback) {
        this.lock = new NetworkStateCallback(this);
        this.writtenFlags = diskCacheSupplier;
        this.cacheEntry = connectivityCallback;
    }
}
