package app.core;

import androidx.media3.common.C;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.TrackOutput;

import java.util.ArrayList;
import java.util.List;

/**
 * The subtitle extractor's sample list (ForwardingAction kind 18): every encoded cue chunk is
 * recorded in chunks, and those at or after startTimeLimit are written to the track output as
 * key-frame samples.
 */
public final class ChunkCollector {
    /** Every chunk produced so far, in the order the parser produced them. */
    public final List chunks = new ArrayList();
    /** The position chunks are written from; C.TIME_UNSET writes all of them. */
    public long startTimeLimit = C.TIME_UNSET;
    public final TrackOutput output;

    public ChunkCollector(TrackOutput output) {
        this.output = output;
    }

    /** Writes one chunk's bytes to the output as a sample at its timestamp. */
    public final void emit(TimedChunk chunk) {
        int size = chunk.payload.length;
        this.output.sampleData(new ParsableByteArray(chunk.payload), size);
        this.output.sampleMetadata(chunk.timestampUs, C.BUFFER_FLAG_KEY_FRAME, size, 0, null);
    }
}
