package app.core;

/**
 * Hears the network type that ConnectivityMonitor2 reports (0 unknown, 1 offline, 2 Wi-Fi,
 * 3-5 and 9 mobile generations, 6 other mobile, 7 Ethernet, 8 other, 10 5G SA): once with the
 * current type when registering (WorkerTask kind 23), then on each change.
 */
public interface StateListener {
    void onStateChanged(int networkType);
}
