package app.core;

public final class DecodeException2 extends DataException {
    public DecodeException2(String cause) {
        super(cause);
    }

    public DecodeException2(Throwable cause) {
        super("Unexpected decode error", cause);
    }
}
