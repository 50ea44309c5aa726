package app.core;

/**
 * A window on a byte array: the bytes of buffer from state (the offset) up to varintLength (the
 * limit). A buffer's backing array can be handed out as is only when the window covers all of it.
 */
public final class FileReadHandler {
    public final int state;
    public final int varintLength;
    public final byte[] buffer;

    public FileReadHandler(byte[] buffer, int offset, int limit) {
        this.buffer = buffer;
        this.state = offset;
        this.varintLength = limit;
    }
}
