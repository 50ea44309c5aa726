package app.core;

/**
 * Builds a {@link PlaybackWindow} (a media item's live settings). Every field starts unset:
 * times at -9223372036854775807L (C.TIME_UNSET), speed and volume at -3.4028235E38f
 * (C.RATE_UNSET); a factory fills the unset ones with its defaults.
 */
public final class PlaybackWindowBuilder {
    public long timeUs;
    public long durationUs;
    public long offsetUs;
    public float speed;
    public float volume;

    public PlaybackWindowBuilder() {
        this.timeUs = -9223372036854775807L;
        this.durationUs = -9223372036854775807L;
        this.offsetUs = -9223372036854775807L;
        this.speed = -3.4028235E38f;
        this.volume = -3.4028235E38f;
    }

    /** Starts from the values of an existing window. */
    public PlaybackWindowBuilder(PlaybackWindow window) {
        this.timeUs = window.timeUs;
        this.durationUs = window.durationUs;
        this.offsetUs = window.offsetUs;
        this.speed = window.speed;
        this.volume = window.volume;
    }

    public PlaybackWindow build() {
        return new PlaybackWindow(this);
    }
}
