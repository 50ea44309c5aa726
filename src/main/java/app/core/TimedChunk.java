package app.core;

public final class TimedChunk implements Comparable {

    public final long timestampMs;
    public final byte[] payload;

    public TimedChunk(long timestamp, byte[] data) {
        this.timestampMs = timestamp;
        this.payload = data;
    }

    @Override
    public final int compareTo(Object other) {
        TimedChunk chunk = (TimedChunk) other;
        return Long.compare(this.timestampMs, chunk.timestampMs);
    }
}
