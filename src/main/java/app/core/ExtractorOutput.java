package app.core;

import androidx.media3.extractor.SeekMap;

/**
 * Receives what an extractor finds: one TrackSink per track (track), the end of the track list
 * (endTracks) and the seek map. NO_OP_OUTPUT is the placeholder an extractor holds before
 * setListener gives it the real output; its members throw.
 */
public interface ExtractorOutput {
    ExtractorOutput NO_OP_OUTPUT = new SubtitleCodecFactory(13);

    TrackSink track(int id, int type);

    void endTracks();

    void seekMap(SeekMap seekMap);
}
