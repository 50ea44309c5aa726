package app.core;

import java.io.IOException;

/**
 * Passes an IOException and an int code unchanged to CodedIoException.
 */
public final class ConnectionIoException extends CodedIoException {
    public ConnectionIoException(IOException iOException, int i) {
        super(iOException, i);
    }
}
