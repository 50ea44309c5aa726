package app.core;

import java.io.IOException;

/**
 * The peer reset a multiplexed stream. errorCode is the reset code ConnectionFinder.trackFailure
 * judges the connection by.
 */
public final class StreamResetException extends IOException {
    public final int errorCode;

    public StreamResetException(int errorCode) {
        super("stream was reset: " + errorCode);
        this.errorCode = errorCode;
    }
}
