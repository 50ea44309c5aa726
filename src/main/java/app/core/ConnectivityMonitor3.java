/*
 * Reports whether the device has a connected network and schedules monitoring work on AsyncTask's
 * serial executor. start and isDone each queue a MonitorTask that carries this monitor and a mode
 * of 1 or 0. Because the executor is serial, those tasks run one at a time in the order they were
 * submitted. isNetworkConnected reads the active NetworkInfo from the ConnectivityManager that the
 * supplier returns.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.Executor;

public final class ConnectivityMonitor3 implements Controllable {

    /**
     * Shared by every instance, so tasks from all monitors run one after another in submission
     * order.
     */
    public static final Executor executor = AsyncTask.SERIAL_EXECUTOR;
    public volatile boolean registered;
    public final ConnectivityReceiver throttle = new ConnectivityReceiver(3, this);
    public volatile boolean networkAvailable;
    public final Context appContext;
    public final DiskCacheSupplier connectivityProvider;
    public final ConnectivityCallback listener;

    public ConnectivityMonitor3(Context context, DiskCacheSupplier connectivityProvider, ConnectivityCallback listener) {
        // Stores the application context rather than the context passed in.
        this.appContext = context.getApplicationContext();
        this.connectivityProvider = connectivityProvider;
        this.listener = listener;
    }

    @Override
    public final void start() {
        MonitorTask task = new MonitorTask(this, 1);
        executor.execute(task);
    }

    @Override
    public final boolean isDone() {
        MonitorTask task = new MonitorTask(this, 0);
        executor.execute(task);
        // The task is only queued, not awaited, so true is returned before it runs.
        return true;
    }

    public final boolean isNetworkConnected() {
        NetworkInfo networkInfo;
        try {
            networkInfo = ((ConnectivityManager) connectivityProvider.get()).getActiveNetworkInfo();
        } catch (RuntimeException e) {
            // Level 5 is Log.WARN.
            if (Log.isLoggable("ConnectivityMonitor", 5)) {
                Log.w("ConnectivityMonitor", "Failed to determine connectivity status when connectivity changed", e);
            }
            // A failed lookup counts as connected, so a query error never reports the network as
            // lost.
            return true;
        }
        // Null means there is no active network; otherwise that network must also be connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
