package app.core;

public final class DecodeException extends DataException {
    /**
     * Wraps the underlying cause under a fixed message.
     */
    public DecodeException(Throwable th) {
        super("Unexpected decode error", th);
    }

    public DecodeException(String str) {
        super(str);
    }
}
