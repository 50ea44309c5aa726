package app.core;

/**
 * One point of the detailed usage chart: CPU percent, receive and send rates in KB/s and memory
 * in KB at a moment.
 */
public final class MetricSample {
    public final float cpuPercent;
    public final int rxKbps;
    public final int txKbps;
    public final long timeMs;
    public final long memoryKb;

    public MetricSample(float cpuPercent, int rxKbps, int txKbps, long timeMs, long memoryKb) {
        this.cpuPercent = cpuPercent;
        this.rxKbps = rxKbps;
        this.txKbps = txKbps;
        this.timeMs = timeMs;
        this.memoryKb = memoryKb;
    }
}
