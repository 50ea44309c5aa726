/*
 * Checked exception that carries the media Format involved. It is built either around an
 * UnsupportedFormatException cause or around a plain message.
 */
package app.core;

import androidx.media3.common.Format;

public final class ReaderException extends Exception {
    public final Format errorInfo;

    public ReaderException(UnsupportedFormatException cause, Format errorInfo) {
        super(cause);
        this.errorInfo = errorInfo;
    }

    public ReaderException(String message, Format errorInfo) {
        super(message);
        this.errorInfo = errorInfo;
    }
}
