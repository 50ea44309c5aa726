/*
 * Pairs a position with a byte source of one of two concrete types and closes that source on
 * close. The constructor used records a mode, and getSource casts the stored source back to the
 * matching type.
 */
package app.core;

import java.io.Closeable;

public final class SourceHolder implements Closeable {

    public long position;
    public ByteSource source;
    public int mode;

    public SourceHolder(long position, BufferedSource source) {
        // Runs the empty constructor, then sets the mode from the source type: BufferedSource
        // gives 0.
        this();
        this.mode = 0;
        this.position = position;
        this.source = source;
    }

    public SourceHolder(long position, Buffer2 source) {
        this();
        // Buffer2 gives mode 1.
        this.mode = 1;
        this.position = position;
        this.source = source;
    }

    @Override
    public final void close() {
        // Closes quietly, so errors from closing do not reach the caller.
        HeaderChars.closeQuietly(this.getSource());
    }

    public final long getPosition() {
        // Both modes return the same stored position.
        switch (this.mode) {
            case 0:
                return this.position;
            default:
                return this.position;
        }
    }

    public final ByteSource getSource() {
        switch (this.mode) {
            case 0:
                // The cast matches the type recorded by the constructor that set the mode.
                return (BufferedSource) this.source;
            default:
                return (Buffer2) this.source;
        }
    }

    public SourceHolder() {}
}
