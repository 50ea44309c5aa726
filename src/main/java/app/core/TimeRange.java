/*
 * Mutable first and last microsecond times, both starting at the same sentinel.
 */
package app.core;

public final class TimeRange {
    public long firstTimeUs = -9223372036854775807L;
    public long lastTimeUs = -9223372036854775807L;
}
