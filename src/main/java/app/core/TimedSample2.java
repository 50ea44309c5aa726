/*
 * Holds a format, a time in microseconds and a playback rate, all fixed when the object is built.
 */
package app.core;

public final class TimedSample2 {
    public final SessionId format;
    public final float playbackRate;
    public final long timeUs;

    public TimedSample2(SessionId sessionId, long timeUs, float playbackRate, boolean flag, long extra) {
        this.format = sessionId;
        this.timeUs = timeUs;
        this.playbackRate = playbackRate;
    }
}
