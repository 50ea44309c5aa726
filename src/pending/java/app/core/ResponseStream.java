package app.core;

/**
 * A response stream on a multiplexed connection. Its body source reports the end of the stream
 * to allocation, which releases the connection.
 */
public final class ResponseStream implements HttpCodec {
    public final ConnectionFinder allocation;

    public ResponseStream(ConnectionFinder allocation) {
        this.allocation = allocation;
    }
}
