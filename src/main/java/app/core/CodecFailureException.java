/*
 * Media3 data source exception that carries a causing exception and an integer reason code.
 */
package app.core;

import androidx.media3.datasource.DataSourceException;

public final class CodecFailureException extends DataSourceException {
    public CodecFailureException(Exception exc, int i) {
        super(exc, i);
    }

}
