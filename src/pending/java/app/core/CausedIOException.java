package app.core;

import java.io.IOException;

public final class CausedIOException extends IOException {
    public final ResponseCodeException cause;

    /**
     * The message comes from the cause, and getCause returns the ResponseCodeException kept here.
     */
    public CausedIOException(ResponseCodeException cause) {
        super(cause.getMessage(), cause);
        this.cause = cause;
    }

    @Override
    public final Throwable getCause() {
        return this.cause;
    }
}
