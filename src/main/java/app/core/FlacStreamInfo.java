package app.core;

/**
 * What a FLAC stream's header fixes for every frame, as Preconditions.matchHeader checks a frame
 * header against it.
 */
public final class FlacStreamInfo {
    /** Number of channels. */
    public final int channelGroup;
    /** The frame header's 3-bit sample-size key of the stream's bits per sample. */
    public final int channelCode;
    /** Largest block size in samples. */
    public final int timescale;
    /** Sample rate in Hz. */
    public final int durationCheck;
    /** The frame header's 4-bit key of the sample rate, or 0 when the rate has none. */
    public final int typeCode;

    public FlacStreamInfo(int channelGroup, int channelCode, int timescale, int durationCheck, int typeCode) {
        this.channelGroup = channelGroup;
        this.channelCode = channelCode;
        this.timescale = timescale;
        this.durationCheck = durationCheck;
        this.typeCode = typeCode;
    }
}
