package app.core;

public final class CodecFailureException extends CodedIoException {
    /**
     * Passes the cause and i unchanged to CodedIoException.
     */
    public CodecFailureException(Exception exc, int i) {
        super(exc, i);
    }

}
