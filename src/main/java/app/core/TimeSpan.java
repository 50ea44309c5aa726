/*
 * Immutable pair of start and end longs. UNSET gives both ends the same reserved value, one above
 * Long.MIN_VALUE.
 */
package app.core;

public final class TimeSpan {
    public static final TimeSpan UNSET = new TimeSpan(-9223372036854775807L, -9223372036854775807L);
    public final long startMs;
    public final long endMs;

    public TimeSpan(long startMs2, long endMs2) {
        this.startMs = startMs2;
        this.endMs = endMs2;
    }
}
