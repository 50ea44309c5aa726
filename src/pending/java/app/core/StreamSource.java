/*
 * Wraps a connection's source as a readable stream that counts the bytes it delivers and exposes
 * the connection's timeout through a forwarding SourceTimeout. Reads pass straight to the
 * connection. An IOException first closes the exchange as failed through closeConnection, then
 * propagates to the caller. closeConnection detaches the timeout, moves the connection to state 6
 * and tells the exchange listener once.
 */
package app.core;

import java.io.IOException;

public abstract class StreamSource implements StreamSource5 {
    public final SourceTimeout timeout;
    public boolean closed;
    public long bytesRead;
    public final Connection connection;

    public StreamSource(Connection connection) {
        this.connection = connection;
        // Wraps the source's timeout so closeConnection can later swap the delegate out.
        this.timeout = new SourceTimeout(connection.source.timeout());
        this.bytesRead = 0L;
    }

    @Override
    public final Timeout timeout() {
        return timeout;
    }

    @Override
    public long read(long byteCount, Buffer2 sink) {
        try {
            long read = connection.source.read(byteCount, sink);
            // Only positive results are counted, so a -1 end-of-stream result leaves bytesRead
            // unchanged.
            if (read > 0) {
                bytesRead += read;
            }
            return read;
        } catch (Throwable thrown) {
            // Only IOExceptions close the connection. Every throwable, including that IOException,
            // is then rethrown unchanged.
            if (thrown instanceof IOException) {
                closeConnection(false, (IOException) thrown);
            }
            throw rethrow(thrown);
        }
    }

    public final void closeConnection(boolean success, IOException iOException) {
        int state = connection.state;
        // State 6 is the state this method sets, so repeat calls return without doing anything.
        // Any state other than 5 or 6 throws IllegalStateException.
        if (state != 6) {
            if (state != 5) {
                throw new IllegalStateException("state: " + connection.state);
            }
            SourceTimeout forwardingTimeout = timeout;
            Timeout timeout = forwardingTimeout.delegate;
            // Swaps in Timeout.NONE before clearing, so the wrapper stops forwarding to the old
            // timeout, whose deadline and timeout are then cleared.
            forwardingTimeout.delegate = Timeout.NONE;
            timeout.clearDeadline();
            timeout.clearTimeout();
            connection.state = 6;
            if (connection.exchangeListener != null) {
                // The listener receives the inverse of success, so a read failure reports true
                // along with the exception.
                connection.exchangeListener.exchangeDone(!success, connection, iOException);
            }
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
