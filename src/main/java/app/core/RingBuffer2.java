package app.core;

import java.util.Arrays;

/**
 * Holds one of several fixed-size structures; the users read the fields of the form they use.
 * RateTracker's form (kind 5) is a ring of the last 32 long samples: head is the next slot to
 * write and size the number of samples held. The QR encoder reads a width x height byte matrix,
 * and the grid's state saver a savePolicy and its childStates pool.
 */
public final class RingBuffer2 {
    public Object values;
    public int head;
    public int size;
    public int width;
    public int height;
    public Object matrix;
    public int savePolicy;
    public Object childStates;

    public RingBuffer2(int kind) {
        // Kind 5 is the sample ring; it holds 32 entries.
        if (kind == 5) {
            this.values = new long[32];
        }
    }

    /**
     * The nearest-rank percentile of the samples held, or null when there are none. For example,
     * the 50th percentile of 10, 20, 30 and 40 is 20, and the 75th is 30.
     */
    public final Long percentile(int percent) {
        int count = this.size;
        if (count == 0) {
            return null;
        }
        long[] sorted = Arrays.copyOf((long[]) this.values, count);
        Arrays.sort(sorted);
        int rank = (int) Math.ceil(percent / 100.0 * count);
        return Long.valueOf(sorted[Math.max(0, Math.min(count, rank) - 1)]);
    }
}
