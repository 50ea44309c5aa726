/*
 * Accepts float arrays tagged with a timestamp, and can be flushed.
 */
package app.core;

public interface TimedFloatSink {
    void flush();

    void render(long ptsUs, float[] f);
}
