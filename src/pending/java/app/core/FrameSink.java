/*
 * Buffers outgoing bytes for one StreamChannel and sends them as data frames through the stream's
 * connection, limited by the stream's write window. write, flush and close all drain through
 * emitFrame, which waits on the stream's monitor until window is available, reserves its share
 * under that lock and sends outside it. The stream object is the shared lock for window, closed
 * and finishing.
 */
package app.core;

import java.io.IOException;
import java.io.InterruptedIOException;

public final class FrameSink implements ByteSink {
    public final DataBuffer buffer = new DataBuffer();
    public boolean closed;
    public boolean finishing;
    public final StreamChannel stream;

    public FrameSink(StreamChannel streamChannel) {
        this.stream = streamChannel;
    }

    @Override
    public void write(long j, DataBuffer buffer2) {
        this.buffer.write(j, buffer2);
        while (true) {
            DataBuffer buffer = this.buffer;
            // Frames are sent while at least 16384 is buffered; a smaller remainder waits for more
            // data, a flush or a close.
            if (buffer.size >= 16384) {
                emitFrame(false);
            } else {
                return;
            }
        }
    }

    @Override
    public void flush() throws IOException {
        StreamChannel streamChannel = this.stream;
        synchronized (streamChannel) {
            streamChannel.checkWritable();
        }
        while (true) {
            DataBuffer buffer = this.buffer;
            // Each emitted frame is followed by a connection flush, until the buffer is empty.
            if (buffer.size > 0) {
                emitFrame(false);
                this.stream.connection.flush();
            } else {
                return;
            }
        }
    }

    @Override
    public IoTimeout timeout() {
        return this.stream.writeTimeout;
    }

    public final void emitFrame(boolean z) {
        try {
            long j;
            synchronized (this.stream) {
                this.stream.writeTimeout.enter();
                while (true) {
                    try {
                        StreamChannel streamChannel = this.stream;
                        // Blocks while the window is used up, unless the sink is finishing or
                        // closed or the stream has an error code, in which case checkWritable
                        // below runs at once.
                        if (streamChannel.writeWindow <= 0 && !this.finishing && !this.closed && streamChannel.errorCode == 0) {
                            try {
                                streamChannel.wait();
                            } catch (InterruptedException unused) {
                                // Restores the interrupt flag before turning the interrupt into an
                                // InterruptedIOException.
                                Thread.currentThread().interrupt();
                                throw new InterruptedIOException();
                            }
                        } else {
                            break;
                        }
                    } catch (Throwable th) {
                        this.stream.writeTimeout.exit();
                        throw th;
                    }
                }
                this.stream.writeTimeout.exit();
                this.stream.checkWritable();
                // Sends at most the window: with a window of 10000 and 16384 buffered, 10000 go
                // now, the window drops to 0 and 6384 stay buffered.
                j = Math.min(this.stream.writeWindow, this.buffer.size);
                StreamChannel streamChannel2 = this.stream;
                streamChannel2.writeWindow -= j;
            }
            this.stream.writeTimeout.enter();
            try {
                StreamChannel streamChannel3 = this.stream;
                // The end-of-stream flag is set only when it was requested and this frame carries
                // everything that is buffered.
                streamChannel3.connection.writeData(streamChannel3.id, z && j == this.buffer.size, this.buffer, j);
            } finally {
                this.stream.writeTimeout.exit();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Rethrows the original throwable unchanged, checked ones included, with no wrapping.
        throw (T) thrown;
    }

    @Override
    public void close() {
        synchronized (this.stream) {
            if (this.closed) {
                return;
            }
        }
        StreamChannel streamChannel = this.stream;
        // On close, unsent data goes out with the end flag, or an empty end-of-stream frame is
        // written if nothing is buffered; this is skipped when the stream's sink is already
        // finishing.
        if (!streamChannel.sink.finishing) {
            if (this.buffer.size > 0) {
                while (true) {
                    DataBuffer buffer = this.buffer;
                    if (buffer.size <= 0) {
                        break;
                    }
                    emitFrame(true);
                }
            } else {
                streamChannel.connection.writeData(streamChannel.id, true, null, 0);
            }
        }
        synchronized (this.stream) {
            this.closed = true;
        }
        this.stream.connection.flush();
        this.stream.cancelIfNecessary();
    }
}
