/*
 * Wraps a MediaStage so that reads stop at the bounds of a ClippingPeriod. While the period
 * reports an initial position, process and seek return -3 and isReady is false. Otherwise calls go
 * to the delegate, and process adjusts encoder delay and padding on new formats and turns reads
 * past endPositionUs into an end-of-stream buffer. Once that buffer is sent, endOfStreamSent makes
 * every later process call return it again, and flush does not clear the flag.
 */
package app.core;

import androidx.media3.exoplayer.FormatHolder;

import androidx.media3.common.Format;

public final class GatedSampleStream implements MediaStage {
    public boolean endOfStreamSent;
    public final MediaStage delegate;
    public final ClippingPeriod sampleQueue;

    public GatedSampleStream(ClippingPeriod sampleQueue, MediaStage delegate) {
        this.sampleQueue = sampleQueue;
        this.delegate = delegate;
    }

    @Override
    public final int process(FormatHolder formatHolder, SampleBuffer decoderInputBuffer, int flags) {
        ClippingPeriod period = this.sampleQueue;
        if (period.hasInitialPosition()) {
            return -3;
        }
        if (this.endOfStreamSent) {
            decoderInputBuffer.setFlags(4);
            return -4;
        }
        // Position is captured before the delegate read, so the -3 check further down uses the
        // value from the start of this call.
        long position = period.getPosition();
        int readData = this.delegate.process(formatHolder, decoderInputBuffer, flags);
        if (readData == -5) {
            Format format = formatHolder.format;
            int encoderPadding = format.encoderPadding;
            int encoderDelay = format.encoderDelay;
            // Delay is zeroed when the clip starts after 0 and padding is zeroed when the clip has
            // an end; for example delay 1105, padding 500, startPositionUs 2000000 and no end give
            // delay 0 and padding 500.
            if (encoderDelay != 0 || encoderPadding != 0) {
                if (period.startPositionUs != 0) {
                    encoderDelay = 0;
                }
                if (period.endPositionUs != Long.MIN_VALUE) {
                    encoderPadding = 0;
                }
                Format.Builder builder = format.buildUpon();
                builder.setEncoderDelay(encoderDelay);
                builder.setEncoderPadding(encoderPadding);
                formatHolder.format = builder.build();
                return -5;
            }
            return -5;
        }
        long endPositionUs = period.endPositionUs;
        if (endPositionUs == Long.MIN_VALUE) {
            return readData;
        }
        // A sample at or after endPositionUs, or a -3 result while position is Long.MIN_VALUE and
        // the buffer is not decode-only, ends the stream: the buffer is cleared, given flag 4 and
        // marked sent.
        if ((readData == -4 && decoderInputBuffer.timeUs >= endPositionUs)
                || (readData == -3 && position == Long.MIN_VALUE
                && !decoderInputBuffer.decodeOnly)) {
            decoderInputBuffer.clear();
            decoderInputBuffer.setFlags(4);
            this.endOfStreamSent = true;
            return -4;
        }
        return readData;
    }

    @Override
    public final boolean isReady() {
        return !this.sampleQueue.hasInitialPosition() && this.delegate.isReady();
    }

    @Override
    public final void flush() {
        this.delegate.flush();
    }

    @Override
    public final int seek(long positionUs) {
        if (this.sampleQueue.hasInitialPosition()) {
            return -3;
        }
        return this.delegate.seek(positionUs);
    }
}
