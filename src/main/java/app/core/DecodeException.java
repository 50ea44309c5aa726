/*
 * Media3 decoder exception carrying either a wrapped cause under a fixed message or a plain
 * message.
 */
package app.core;

import androidx.media3.decoder.DecoderException;

public final class DecodeException extends DecoderException {
    public DecodeException(Throwable th) {
        super("Unexpected decode error", th);
    }

    public DecodeException(String str) {
        super(str);
    }
}
