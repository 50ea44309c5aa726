package app.core;

public final class ApiException extends CodedIoException {
    public ApiException(String message) {
        // Without an explicit code, the error code is 2000.
        super(2000, message, null);
    }

    public ApiException(String message, Exception cause, int code) {
        super(code, message, cause);
    }
}
