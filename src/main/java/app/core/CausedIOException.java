package app.core;

import androidx.media3.datasource.HttpDataSource;

import java.io.IOException;

public final class CausedIOException extends IOException {
    public final HttpDataSource.InvalidResponseCodeException cause;

    /**
     * The message comes from the cause, and getCause returns the InvalidResponseCodeException kept here.
     */
    public CausedIOException(HttpDataSource.InvalidResponseCodeException cause) {
        super(cause.getMessage(), cause);
        this.cause = cause;
    }

    @Override
    public final Throwable getCause() {
        return this.cause;
    }
}
