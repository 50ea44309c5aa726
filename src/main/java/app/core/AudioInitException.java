/*
 * A checked exception for a failed audio track setup: the constructor keeps the first int as
 * errorCode and the flag as isRecoverable, chains the runtime exception as its cause, and builds a
 * message from all four ints and the format.
 */
package app.core;

import androidx.media3.common.Format;

public final class AudioInitException extends Exception {
    public final int errorCode;
    public final boolean isRecoverable;

    public AudioInitException(int i, int i2, int i3, int i4, Format format, boolean z, RuntimeException runtimeException) {
        super(buildMessage(i, i2, i3, i4, format, z), runtimeException);
        this.errorCode = i;
        this.isRecoverable = z;
    }

    private static String buildMessage(int i, int i2, int i3, int i4, Format format, boolean z) {
        StringBuilder newBuilder = DrawableUtils.newBuilder("AudioTrack init failed ", i, " Config(", i2, ", ");
        DrawableUtils.appendFour(newBuilder, i3, ", ", i4, ") ");
        newBuilder.append(format);
        // The suffix is empty when the failure is not recoverable.
        newBuilder.append(z ? " (recoverable)" : "");
        return newBuilder.toString();
    }
}
