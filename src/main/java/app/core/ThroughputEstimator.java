/*
 * Keeps a smoothed round-trip time and a smoothed transfer rate, each starting at -1 to mean no
 * sample yet. The first sample is taken as it is, and later ones are blended as 0.75 of the old
 * value plus 0.25 of the new one. Both record methods stamp lastUpdateTime, which isFresh checks.
 * Every method is synchronized on the instance.
 */
package app.core;

public final class ThroughputEstimator {
    public int failureCount;
    public double smoothedRate = -1.0d;
    public long lastUpdateTime = Long.MIN_VALUE;
    public long lastRecordTime = Long.MIN_VALUE;
    public double smoothedRtt = -1.0d;

    public synchronized boolean isBenched() {
        // An estimator is benched at two or more failures, and recordRtt resets the count only
        // while it is below that.
        return this.failureCount >= 2;
    }

    public synchronized boolean isFresh(long nowMs) {
        // The 30-second window also counts updates from recordSample, because both record methods
        // stamp the same time.
        if (this.smoothedRtt >= 0.0d && nowMs - this.lastUpdateTime <= 30000) {
            return true;
        }
        return false;
    }

    public synchronized long getRttEstimate() {
        return (long) this.smoothedRtt;
    }

    public synchronized long getEstimatedBitrate() {
        double rate = this.smoothedRate;
        // Returns -1 until a sample arrives. The rate is in bytes per millisecond, so multiplying
        // by 8 gives bits per millisecond, which equals kilobits per second.
        if (!(rate > 0.0d)) {
            return -1;
        }
        double bitsPerByte = 8;
        Double.isNaN(bitsPerByte);
        return (long) (rate * bitsPerByte);
    }

    public synchronized void recordRtt(long rttMs, long nowMs) {
        double updated;
        double previous = this.smoothedRtt;
        if (previous < 0.0d) {
            updated = (double) rttMs;
        } else {
            // For example, a previous value of 100 ms and a sample of 200 ms give 75 + 50 = 125
            // ms.
            double weightedPrevious = 0.75d * previous;
            double sampleWeight = 0.25d;
            double sample = (double) rttMs;
            Double.isNaN(sample);
            updated = weightedPrevious + (sampleWeight * sample);
        }
        this.smoothedRtt = updated;
        this.lastUpdateTime = nowMs;
        if (!isBenched()) {
            this.failureCount = 0;
        }
    }

    public synchronized void recordSample(long bytes, long durationMs, long nowMs) {
        double updated;
        // samples smaller than 64 KiB are ignored
        if (bytes >= 65536 && durationMs > 0) {
            double byteCount = (double) bytes;
            double duration = (double) durationMs;
            Double.isNaN(byteCount);
            Double.isNaN(duration);
            double sample = byteCount / duration;
            double previous = this.smoothedRate;
            if (previous < 0.0d) {
                updated = sample;
            } else {
                double weightedPrevious = 0.75d * previous;
                double sampleWeight = 0.25d;
                Double.isNaN(sample);
                updated = weightedPrevious + (sample * sampleWeight);
            }
            this.smoothedRate = updated;
            this.lastUpdateTime = nowMs;
        }
    }

}
