/*
 * Listener that receives either an error with parsable bytes, or the media source, extractor input
 * and track id generator once media is ready.
 */
package app.core;

public interface MediaEventListener {
    void onError(ParsableBytes parsableBytes);

    void onMediaReady(MediaSourceRef mediaSource, ExtractorInput2 extractorPlayer, TrackIdGenerator trackIdGenerator);
}
