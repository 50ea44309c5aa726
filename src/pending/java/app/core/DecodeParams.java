/*
 * Holds, immutably, a frame index, a channel count, a bit depth, an int buffer with its offset and
 * length, flags and a ValueList listener.
 */
package app.core;

public final class DecodeParams {
    public final int bitDepth;
    public final int[] buffer;
    public final int channelCount;
    public final int flags;
    public final int frameIndex;
    public final ValueList listener;
    public final int length;
    public final int offset;

    /**
     * The arguments are positional and mostly ints, so a swapped pair still compiles. The buffer
     * array is stored by reference, not copied.
     */
    public DecodeParams(int frameIndex, int channelCount, int[] buffer, int bitDepth, int offset, int length, int flags, ValueList listener) {
        this.frameIndex = frameIndex;
        this.buffer = buffer;
        this.channelCount = channelCount;
        this.bitDepth = bitDepth;
        this.offset = offset;
        this.length = length;
        this.flags = flags;
        this.listener = listener;
    }
}
