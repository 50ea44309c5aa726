package app.core;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

/**
 * The default-network callback that ConnectivityMonitor registers. Each report is posted to the
 * main thread, where ActionRunnable5 (kind 1) updates state and tells its listener on a change.
 */
public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    public final ConnectivityMonitor state;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public NetworkStateCallback(ConnectivityMonitor state) {
        this.state = state;
    }

    @Override
    public final void onAvailable(Network network) {
        postConnectivityChange(true);
    }

    @Override
    public final void onLost(Network network) {
        postConnectivityChange(false);
    }

    public final void postConnectivityChange(boolean connected) {
        mainHandler.post(new ActionRunnable5(this, connected, 1));
    }
}
