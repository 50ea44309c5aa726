package app.core;

/**
 * The detailed usage figures of one day: peak and summed CPU percent over the samples, bytes
 * received and sent, and peak and summed memory; with the day's time playing, in the app without
 * playing and idle, and its 288 five-minute slots (each slot's transitions, state code in the low
 * two bits, and where its last state ends) that the usage page shows.
 */
public final class DayStats {
    public final String day;
    public float maxCpuPercent;
    public float cpuPercentSum;
    public int sampleCount;
    public long rxBytes;
    public long txBytes;
    public long maxPssKb;
    public long pssSumKb;
    public int pssSampleCount;
    public long playbackMs;
    public long nonPlaybackMs;
    public long idleMs;
    public int[][] slotStates = new int[0][];
    public int[] slotEnds = new int[0];

    public DayStats(String day) {
        this.day = day;
    }

    /** A copy of these figures, so a snapshot does not change while sampling goes on. */
    public DayStats snapshot() {
        DayStats copy = new DayStats(day);
        copy.maxCpuPercent = maxCpuPercent;
        copy.cpuPercentSum = cpuPercentSum;
        copy.sampleCount = sampleCount;
        copy.rxBytes = rxBytes;
        copy.txBytes = txBytes;
        copy.maxPssKb = maxPssKb;
        copy.pssSumKb = pssSumKb;
        copy.pssSampleCount = pssSampleCount;
        copy.playbackMs = playbackMs;
        copy.nonPlaybackMs = nonPlaybackMs;
        copy.idleMs = idleMs;
        copy.slotStates = slotStates;
        copy.slotEnds = slotEnds;
        return copy;
    }
}
