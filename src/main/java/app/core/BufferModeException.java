/*
 * Unchecked exception whose message puts the first size against the larger second one, as "Buffer
 * too small (a < b)".
 */
package app.core;

public final class BufferModeException extends IllegalStateException {
    public BufferModeException(int i, int i2) {
        super("Buffer too small (" + i + " < " + i2 + ")");
    }
}
