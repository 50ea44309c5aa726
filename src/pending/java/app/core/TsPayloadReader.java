package app.core;

/**
 * A transport-stream payload reader (media3 TsPayloadReader copy). Receives source load and release events, plus per-track errors.
 */
public interface TsPayloadReader {
    void onSourceLoaded(LoadResult loadResult, ExtractorOutput output, IdGenerator uuid);

    void onSourceReleased();

    /**
     * Implementations may throw ParsingException, which callers must handle.
     */
    void onTrackError(int trackId, ParsableBytes request) throws ParsingException;
}
