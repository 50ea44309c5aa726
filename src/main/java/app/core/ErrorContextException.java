/*
 * Wraps a caught exception together with the media Format that was current when it occurred.
 */
package app.core;

import androidx.media3.common.Format;

public final class ErrorContextException extends Exception {
    public final Format context;

    public ErrorContextException(Exception e, Format context2) {
        super(e);
        this.context = context2;
    }
}
