/*
 * Callback that receives an int and a result object through onResult.
 */
package app.core;

public interface ResultCallback7 {
    void onResult(int i, Object value);
}
