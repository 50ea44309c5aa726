/*
 * Wraps a MediaStage and shifts its timeline by offsetUs. Sample times read through process move
 * forward by the offset, and seek positions move back by it before reaching the source. For
 * example, with an offset of 1,000,000, seek(5,000,000) asks the source for 4,000,000.
 */
package app.core;

import androidx.media3.exoplayer.FormatHolder;

public final class OffsetSampleStream implements MediaStage {
    public final MediaStage source;
    public final long offsetUs;

    public OffsetSampleStream(MediaStage mediaStage, long j) {
        this.source = mediaStage;
        this.offsetUs = j;
    }

    @Override
    public final int process(FormatHolder formatHolder, SampleBuffer decoderInputBuffer, int i) {
        int process = this.source.process(formatHolder, decoderInputBuffer, i);
        // Only a result of -4 adjusts timeUs; every other result returns without touching the
        // buffer.
        if (process == -4) {
            decoderInputBuffer.timeUs += this.offsetUs;
        }
        return process;
    }

    @Override
    public final boolean isReady() {
        return this.source.isReady();
    }

    @Override
    public final void flush() {
        this.source.flush();
    }

    @Override
    public final int seek(long j) {
        return this.source.seek(j - this.offsetUs);
    }
}
