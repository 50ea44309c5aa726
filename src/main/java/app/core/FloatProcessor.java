/*
 * Single-method callback that takes a float array and one float value.
 */
package app.core;

public interface FloatProcessor {
    void process(float[] processedAudio, float output);
}
