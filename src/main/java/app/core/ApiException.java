/*
 * Media3 DataSourceException carrying a message, an optional cause and a code; the message-only
 * constructor passes no cause and code 2000.
 */
package app.core;

import androidx.media3.datasource.DataSourceException;

public final class ApiException extends DataSourceException {
    public ApiException(String message) {
        super(message, null, 2000);
    }

    public ApiException(String message, Exception cause, int code) {
        super(message, cause, code);
    }
}
