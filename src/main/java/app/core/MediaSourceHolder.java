package app.core;

/**
 * One media source of the player's playlist (media3's MediaSourceList keeps one per item): the
 * listener that its load events are forwarded to (LoadEventTask's holder kind).
 */
public final class MediaSourceHolder {
    public final LoadEventListener eventListener;

    public MediaSourceHolder(LoadEventListener eventListener) {
        this.eventListener = eventListener;
    }
}
