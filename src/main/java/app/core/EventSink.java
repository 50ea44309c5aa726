package app.core;

/**
 * What a media period reports to its owner: that it is prepared (its tracks are known) and that
 * it wants to load more (onEvent, a loader's continue-loading request).
 */
public interface EventSink {
    void onSourceReady(TrackSourceBase period);

    void onEvent(Playback source);
}
