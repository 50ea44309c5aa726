/*
 * Closeable source that reads into a Buffer2 sink at a position, returning a long, and exposes a
 * Timeout.
 */
package app.core;

import java.io.Closeable;

public interface StreamSource5 extends Closeable {
    Timeout timeout();

    long read(long position, Buffer2 sink);
}
