package app.core;

public interface SeekTarget {
    /**
     * Takes a period index and a time in ms, while the methods below take microseconds.
     */
    void seekTo(int period, long ms);

    boolean tryReadChunk(ExtractorInput input, long positionUs);

    void onSegmentEnd(long startUs);
}
