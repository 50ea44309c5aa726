/*
 * Checked exception for an audio track timestamp discontinuity, carrying no message, a given
 * message, or one built from two timestamps.
 */
package app.core;

public final class TimestampDiscontinuityException extends Exception {
    public TimestampDiscontinuityException() {}

    public TimestampDiscontinuityException(String message) {
        super(message);
    }

    public TimestampDiscontinuityException(long audioFramePresentationTimeUs,
                                           long playbackPositionUs) {
        // playbackPositionUs is reported as the expected time and the frame's presentation time as
        // the value actually received.
        super(StringUtils.joinWithLong(playbackPositionUs, "Unexpected audio track timestamp discontinuity: expected ", ", got ").append(audioFramePresentationTimeUs).toString());
    }
}
