package app.core;

/**
 * Receives source load and release events, plus per-track errors.
 */
public interface PlayerCallback {
    void onSourceLoaded(LoadResult loadResult, ExtractorOutput output, IdGenerator uuid);

    void onSourceReleased();

    /**
     * Implementations may throw ParsingException, which callers must handle.
     */
    void onTrackError(int trackId, ParsableBytes request) throws ParsingException;
}
