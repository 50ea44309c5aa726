/*
 * Wraps an IOException as a media3 DataSourceException carrying the given int error code.
 */
package app.core;

import java.io.IOException;

public final class ConnectionIoException extends androidx.media3.datasource.DataSourceException {
    public ConnectionIoException(IOException iOException, int i) {
        super(iOException, i);
    }
}
