package app.core;

/**
 * Told when the device gains or loses its network connection.
 */
public interface ConnectivityCallback {
    void onConnectivityChanged(boolean isConnected);
}
