package app.core;

import androidx.media3.ui.AspectRatioFrameLayout;

/**
 * kind selects the target type: 0 is AspectRatioFrameLayout, 1 is NetworkStateCallback, and any
 * other value is ConnectivityMonitor3. A mismatched target fails its cast in run.
 */
public final class ActionRunnable5 implements Runnable {
    public final int kind;
    public final Object target;
    public boolean flag;

    /**
     * The kind 0 constructor leaves flag false.
     */
    public ActionRunnable5(AspectRatioFrameLayout aspectRatioFrameLayout) {
        this.kind = 0;
        this.target = aspectRatioFrameLayout;
    }

    public ActionRunnable5(Object target, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.flag = false;
                ((AspectRatioFrameLayout) this.target).getClass();
                break;
            case 1:
                NetworkStateCallback monitor = (NetworkStateCallback) this.target;
                boolean connected = this.flag;
                // Every report is handled on the main thread, even when the state is unchanged.
                BitmapUtils.assertMainThread();
                ConnectivityMonitor state = monitor.state;

                boolean wasConnected = state.isConnected;
                state.isConnected = connected;
                // The callback fires only on an actual change, so repeated identical reports
                // collapse into one.
                if (wasConnected != connected) {
                    ((ConnectivityCallback) state.cacheEntry).onConnectivityChanged(connected);
                }
                break;
            // Every report is forwarded here, with no change check.
            default:
                ((ConnectivityMonitor3) this.target).listener.onConnectivityChanged(this.flag);
                break;
        }
    }
}
