package app.core;

/**
 * Interface only; each implementer supplies readiness, duration, position and offer.
 */
public interface Playback {
    boolean isReady();

    long getDuration();

    boolean offer(LoadingInfo info);

    long getPosition();

    void setPosition(long position);
}
