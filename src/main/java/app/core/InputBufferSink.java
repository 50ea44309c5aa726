package app.core;

/**
 * Something that takes input buffers: tells whether it can take one now.
 */
public interface InputBufferSink {
    boolean isReady();
}
