package app.core;

/**
 * Makes an InputStream rewindable (buffered through arrays from the pool) so several decoders can
 * read it from the start.
 */
public final class StreamRewinderFactory {
    public final ArrayPool arrayPool;

    public StreamRewinderFactory(ArrayPool arrayPool) {
        this.arrayPool = arrayPool;
    }
}
