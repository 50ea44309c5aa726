package app.core;

/**
 * The usage tracker's baselines: when the device was first seen, when the stats were last reset,
 * and the traffic counter readings that the totals count from. A baseline of -1 is not known yet.
 */
public final class UsageStats {
    public long firstSeen;
    public long resetTime;
    public long rxBase = -1L;
    public long txBase = -1L;
    public long lastRx = -1L;
    public long lastTx = -1L;
}
