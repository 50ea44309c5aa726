package app.core;

/**
 * Writes an InputStream's data to the disk cache through a scratch array from the pool.
 */
public final class StreamEncoder {
    public final ArrayPool arrayPool;

    public StreamEncoder(ArrayPool arrayPool) {
        this.arrayPool = arrayPool;
    }
}
