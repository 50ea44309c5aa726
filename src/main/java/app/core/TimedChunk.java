/*
 * Pairs a byte payload with a timestamp and orders chunks by that timestamp, so sorted collections
 * yield the earliest chunk first.
 */
package app.core;

public final class TimedChunk implements Comparable {

    public final long timestampUs;
    public final byte[] payload;

    public TimedChunk(long timestamp, byte[] data) {
        this.timestampUs = timestamp;
        this.payload = data;
    }

    @Override
    public final int compareTo(Object other) {
        TimedChunk chunk = (TimedChunk) other;
        return Long.compare(this.timestampUs, chunk.timestampUs);
    }
}
