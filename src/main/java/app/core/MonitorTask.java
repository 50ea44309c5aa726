package app.core;

import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * One step of ConnectivityMonitor3, run on its serial executor: 0 unregisters the receiver, 1
 * registers it, and any other kind re-reads connectivity and reports a change on the main thread.
 */
public final class MonitorTask implements Runnable {
    public final ConnectivityMonitor3 monitor;
    public final int kind;

    public MonitorTask(ConnectivityMonitor3 monitor, int kind) {
        this.monitor = monitor;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ConnectivityMonitor3 monitor = this.monitor;
        switch (this.kind) {
            case 0:
                if (!monitor.registered) {
                    return;
                }
                monitor.registered = false;
                monitor.appContext.unregisterReceiver(monitor.throttle);
                return;
            case 1:
                // The state is read before registering, so the first broadcast compares against it.
                monitor.networkAvailable = monitor.isNetworkConnected();
                try {
                    monitor.appContext.registerReceiver(monitor.throttle, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
                    monitor.registered = true;
                } catch (SecurityException e) {
                    if (Log.isLoggable("ConnectivityMonitor", 5)) {
                        Log.w("ConnectivityMonitor", "Failed to register", e);
                    }
                    monitor.registered = false;
                }
                return;
            default:
                boolean wasConnected = monitor.networkAvailable;
                boolean connected = monitor.isNetworkConnected();
                monitor.networkAvailable = connected;
                // Only a change is reported, on the main thread.
                if (wasConnected != connected) {
                    new Handler(Looper.getMainLooper()).post(new ActionRunnable5(monitor, connected, 2));
                }
                return;
        }
    }
}
