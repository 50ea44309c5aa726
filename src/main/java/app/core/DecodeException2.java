/*
 * DecoderException subtype built either from a message or by wrapping another throwable under a
 * fixed message.
 */
package app.core;

import androidx.media3.decoder.DecoderException;

public final class DecodeException2 extends DecoderException {
    public DecodeException2(String cause) {
        super(cause);
    }

    public DecodeException2(Throwable cause) {
        super("Unexpected decode error", cause);
    }
}
