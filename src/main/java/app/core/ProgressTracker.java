/*
 * Holds a float progress value: accept offers a new value and reports a boolean, current reads it,
 * and reset clears it.
 */
package app.core;

public interface ProgressTracker {
    boolean accept(float f);

    float current();

    void reset();
}
