/*
 * Single-method callback that delivers an int code together with an accompanying object.
 */
package app.core;

public interface ResultCallback {
    void onResult(int data, Object obj);
}
