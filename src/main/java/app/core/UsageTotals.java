package app.core;

/**
 * The usage figures of the days a usage page shows, summed: time playing, in the app without
 * playing and idle, bytes received and sent, the CPU peak and average percent, and the memory peak
 * and average (in KB, shown divided by 1024 as M).
 */
public final class UsageTotals {
    public final long playbackMs;
    public final long nonPlaybackMs;
    public final long idleMs;
    public final long downloadBytes;
    public final long uploadBytes;
    public final float cpuPeak;
    public final float cpuAverage;
    public final long memPeakBytes;
    public final long memAverageBytes;

    public UsageTotals(long playbackMs, long nonPlaybackMs, long idleMs, long downloadBytes, long uploadBytes, float cpuPeak, float cpuAverage, long memPeakBytes, long memAverageBytes) {
        this.playbackMs = playbackMs;
        this.nonPlaybackMs = nonPlaybackMs;
        this.idleMs = idleMs;
        this.downloadBytes = downloadBytes;
        this.uploadBytes = uploadBytes;
        this.cpuPeak = cpuPeak;
        this.cpuAverage = cpuAverage;
        this.memPeakBytes = memPeakBytes;
        this.memAverageBytes = memAverageBytes;
    }
}
