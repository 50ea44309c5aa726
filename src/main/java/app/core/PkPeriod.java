package app.core;

/**
 * The time window of a live PK battle between rooms: its start and end, in unix seconds.
 */
public final class PkPeriod {
    public final long startTime;
    public final long endTime;

    public PkPeriod(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
