/*
 * Audio processor that rebuilds each 16-bit PCM frame from a list of input channel indices, which
 * can reorder, drop or duplicate channels. configureOutput checks a pending map against the input
 * format and reports an output format only when the map changes anything. A new map takes effect
 * at the next flush, and a reset clears both maps.
 */
package app.core;

import java.nio.ByteBuffer;

public final class ChannelMapAudioProcessor extends AbstractBufferProcessor {

    public int[] pendingChannelMap;
    public int[] channelMap;

    @Override
    public final void queueInput ( ByteBuffer inputBuffer ) {
        int[] outputChannels = channelMap;
        // fails fast when no channel map is active
        outputChannels.getClass();
        int position = inputBuffer.position();
        int limit = inputBuffer.limit();
        // Output size is frames times output bytes per frame. Example: 8 bytes of stereo input at
        // 4 bytes per frame with map {1,0} is 2 frames, giving 8 swapped bytes.
        int framesToOutput = ( limit - position ) / previousInputFormat.bytesPerFrame;
        int outputSize = framesToOutput * previousOutputFormat.bytesPerFrame;
        ByteBuffer buffer = ensureBufferCapacity( outputSize );
        for ( ; position < limit; position += previousInputFormat.bytesPerFrame ) {
            for ( int channelIndex : outputChannels ) {
                // Each sample is 2 bytes, so channel c of a frame starts at the frame offset plus
                // 2*c.
                buffer.putShort( inputBuffer.getShort( position + 2 * channelIndex) );
            }
        }
        // Marks all input as consumed, and the flip makes the written output readable from its
        // start.
        inputBuffer.position(limit);
        buffer.flip();
    }

    @Override
    public final PcmFormat configureOutput(PcmFormat inputFormat) throws UnsupportedFormatException {
        int[] channelMap = this.pendingChannelMap;
        if (channelMap == null) {
            return PcmFormat.NONE;
        }

        int encoding = inputFormat.encoding;
        int channelCount = inputFormat.channelCount;
        boolean active;

        // Only encoding 2 is accepted, which matches the 2-byte samples read in queueInput.
        if (encoding != 2) {
            throw new UnsupportedFormatException(inputFormat);
        } else {
            // Active if the channel count changes or any index differs from its position. Example:
            // 2 input channels with map {0,1} is inactive and returns NONE, while {0} gives mono
            // output.
            active = channelCount != channelMap.length;

            for(int i = 0; i < channelMap.length; ++i) {
                int channelIndex = channelMap[i];
                if (channelIndex >= channelCount) {
                    throw new UnsupportedFormatException(inputFormat);
                }

                active |= channelIndex != i;
            }

            if (active) {
                return new PcmFormat(inputFormat.sampleRate, channelMap.length, 2);
            } else {
                return PcmFormat.NONE;
            }
        }
    }

    @Override
    public final void onFlush() {
        // A map set by configureOutput is used only from the next flush onward.
        channelMap = pendingChannelMap;
    }

    @Override
    public final void onReset() {
        channelMap = null;
        pendingChannelMap = null;
    }

}
