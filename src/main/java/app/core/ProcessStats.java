package app.core;

/**
 * One day of the usage record (the day files the usage pages read and the backup writes): time
 * playing, in the app without playing and idle, bytes received and sent, CPU and memory peaks and
 * sums with their sample counts, and the day's 288 five-minute slots. slotTrans holds each slot's
 * transitions (state code in the low two bits, start ms above them), slotEnds where each slot's
 * last state ends (-1 when the slot was not reached).
 */
public final class ProcessStats {
    public final String id;
    public long playMs;
    public long nonPlayMs;
    public long idleMs;
    public long rx;
    public long tx;
    public float cpuMax;
    public float cpuSum;
    public int cpuN;
    public long memMaxKb;
    public long memSumKb;
    public int memN;
    public int[][] slotTrans = new int[0][];
    public int[] slotEnds = new int[0];

    public ProcessStats(String id) {
        this.id = id;
    }
}
