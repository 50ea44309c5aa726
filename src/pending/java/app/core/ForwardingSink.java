/*
 * Wraps a non-null ByteSink and passes write, flush, close and timeout straight to it. toString
 * shows the wrapper's name around the delegate's own text.
 */
package app.core;

import java.io.IOException;

public final class ForwardingSink implements ByteSink {

    public final ByteSink delegate;

    public ForwardingSink(ByteSink delegate) {
        // A null delegate is rejected at construction rather than failing on first use.
        if (delegate == null) {
            throw new IllegalArgumentException("delegate == null");
        }
        this.delegate = delegate;
    }

    @Override
    public final void write(long byteCount, Buffer2 source) {
        this.delegate.write(byteCount, source);
    }

    @Override
    public final void flush() throws IOException {
        this.delegate.flush();
    }

    @Override
    public final void close() {
        this.delegate.close();
    }

    @Override
    public final Timeout timeout() {
        return this.delegate.timeout();
    }

    @Override
    public final String toString() {
        return ForwardingSink.class.getSimpleName() + "(" + this.delegate.toString() + ")";
    }
}
