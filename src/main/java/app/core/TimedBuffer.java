/*
 * A `SampleBuffer` built with argument 1 that adds a mutable `position` field.
 */
package app.core;

public class TimedBuffer extends SampleBuffer {
    public long position;

    public TimedBuffer() {
        super(1);
    }
}
