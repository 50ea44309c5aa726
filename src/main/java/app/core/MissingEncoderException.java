/*
 * Runtime error raised when no encoder is registered for a data or resource class; its message
 * names the class.
 */
package app.core;

import androidx.annotation.NonNull;

public final class MissingEncoderException extends RuntimeException {
    // kind 3 reports a missing source encoder, any other kind a missing result encoder
    public MissingEncoderException(int kind, Class dataClass) {
        this(kind == 3 ? "Failed to find source encoder for data class: " + dataClass : generateMessage(dataClass));
    }

    @NonNull
    private static String generateMessage(Class<?> dataClass) {
        return "Failed to find result encoder for resource class: "
                + dataClass
                + ", you may need to consider registering a new Encoder for the requested type"
                + " or DiskCacheStrategy.DATA/DiskCacheStrategy.NONE if caching your transformed"
                + " resource is unnecessary.";
    }

    /**
     * Uses the given text unchanged as the message.
     */
    public MissingEncoderException(@NonNull String message) {
        super(message);
    }
}
