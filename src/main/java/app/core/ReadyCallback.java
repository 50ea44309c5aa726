/*
 * Callback with a single method that takes no arguments, for signalling that something is ready.
 */
package app.core;

public interface ReadyCallback {
    void onReady();
}
