package app.core;

/**
 * One reading of this process: CPU use in percent of all cores, proportional memory (PSS) in KB,
 * and the bytes received and sent since the previous reading with their rates in KB/s.
 */
public final class ProcessStatsSnapshot {
    public final float cpuPercent;
    public final long pssKb;
    public final long deltaRxBytes;
    public final long deltaTxBytes;
    public final int rxKbps;
    public final int txKbps;

    public ProcessStatsSnapshot(float cpuPercent, long pssKb, long deltaRxBytes, long deltaTxBytes, int rxKbps, int txKbps) {
        this.cpuPercent = cpuPercent;
        this.pssKb = pssKb;
        this.deltaRxBytes = deltaRxBytes;
        this.deltaTxBytes = deltaTxBytes;
        this.rxKbps = rxKbps;
        this.txKbps = txKbps;
    }
}
