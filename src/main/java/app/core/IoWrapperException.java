/*
 * Lets an IOException travel through code that cannot throw checked exceptions. Both fields start
 * as the wrapped exception, and only lastCause can later be reassigned.
 */
package app.core;

import java.io.IOException;

/** Unchecked wrapper around an IOException. */
public final class IoWrapperException extends RuntimeException {
    public IOException lastCause;
    public final IOException cause;

    public IoWrapperException(IOException iOException) {
        super(iOException);
        this.cause = iOException;
        this.lastCause = iOException;
    }
}
