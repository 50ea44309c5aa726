/*
 * Holds an audio stream's sample rate, channel count and encoding as an immutable value and works
 * out the frame size once, at construction, through media3's Util. Equality and hashing use only
 * the three constructor arguments, so the derived frame size never affects comparisons. NONE
 * passes -1 for all three inputs.
 */
package app.core;

import java.util.Arrays;

/**
 * Sample rate, channel count and encoding of an audio stream.
 */
public final class PcmFormat {

    /** An unset format. */
    public static final PcmFormat NONE = new PcmFormat(-1, -1, -1);

    public final int sampleRate;

    public final int channelCount;

    public final int encoding;

    /** Bytes per frame, or -1 when the encoding is not linear PCM. */
    public final int bytesPerFrame;

    public PcmFormat(int sampleRate, int channelCount, int encoding) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.encoding = encoding;
        // Frame size comes from media3 only for linear PCM encodings; for example 16-bit PCM with
        // 2 channels gives 4 bytes per frame, and any other encoding gives -1.
        bytesPerFrame = androidx.media3.common.util.Util.isEncodingLinearPcm(encoding) ? androidx.media3.common.util.Util.getPcmFrameSize(encoding, channelCount) : -1;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof PcmFormat)) {
            return false;
        }
        PcmFormat other = (PcmFormat) o;
        return sampleRate == other.sampleRate
                && channelCount == other.channelCount
                && encoding == other.encoding;
    }

    @Override
    public final int hashCode() {
        // Boxes the same three fields that equals compares, so equal formats always hash alike.
        return Arrays.hashCode(new Object[] {sampleRate, channelCount, encoding});
    }

    @Override
    public final String toString() {
        return "AudioFormat["
                + "sampleRate=" + sampleRate
                + ", channelCount=" + channelCount
                + ", encoding=" + encoding
                + "]";
    }

}
