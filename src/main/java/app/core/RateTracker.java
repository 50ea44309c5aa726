/*
 * Keeps rolling samples of transfer rates and of gaps, and derives a median rate and a clamped
 * timeout from them. Each buffer holds up to 32 values and is cleared when more than ten minutes
 * pass between updates. The add methods and getters synchronize on the instance.
 */
package app.core;

public final class RateTracker {
    public final ItemSource clock;
    public final RingBuffer2 gaps;
    public long lastTime;
    public final RingBuffer2 rates;

    public RateTracker() {
        ItemSource itemSource = new IndexedSource(16);
        this.clock = itemSource;
        this.gaps = new RingBuffer2(5);
        this.rates = new RingBuffer2(5);
        this.lastTime = Long.MIN_VALUE;
    }

    public final synchronized void addRate(long bytes, long elapsedMs) {
        // Transfers under 16384 bytes, or with no positive elapsed time, are ignored. For example,
        // 65536 bytes in 500 ms stores 131072 per second.
        if (bytes >= 16384 && elapsedMs > 0) {
            expireStale();
            RingBuffer2 rates = this.rates;
            long rate = (bytes * 1000) / elapsedMs;
            // Circular buffer holding the last 32 samples
            long[] values = (long[]) rates.values;
            int head = rates.head;
            values[head] = rate;
            rates.head = (head + 1) % 32;
            int size = rates.size;
            if (size < 32) {
                size++;
                rates.size = size;
            }
        }
    }

    public final synchronized void addGap(long gapMs) {
        expireStale();
        RingBuffer2 gaps = this.gaps;
        long[] values = (long[]) gaps.values;
        int head = gaps.head;
        values[head] = gapMs;
        gaps.head = (head + 1) % 32;
        int size = gaps.size;
        if (size < 32) {
            size++;
            gaps.size = size;
        }
    }

    // Drops all samples once more than ten minutes have passed since the last update
    public final void expireStale() {
        // expireStale must be called while holding this object's lock, as both add methods do.
        // Each call also refreshes lastTime.
        long jLongValue = ((Number) this.clock.invoke()).longValue();
        long j = this.lastTime;
        if (j != Long.MIN_VALUE && jLongValue - j > 600000) {
            this.gaps.size = 0;
            this.gaps.head = 0;
            this.rates.size = 0;
            this.rates.head = 0;
        }
        this.lastTime = jLongValue;
    }

    public final Double getMedianRate() {
        synchronized (this) {
            // Returns null if nothing was added yet or the last update is over ten minutes old.
            if (this.lastTime == Long.MIN_VALUE || ((Number) this.clock.invoke()).longValue() - this.lastTime > 600000) {
                return null;
            }
            Long lPercentile = this.rates.percentile(50);
            if (lPercentile != null) {
                // Median bytes per second divided by 1000, so 131072 yields 131.072.
                return Double.valueOf(lPercentile.longValue() / 1000.0d);
            }
            return null;
        }
    }

    public final synchronized long getTimeout() {
        Long lPercentile;
        lPercentile = this.gaps.percentile(75);
        // Twice the 75th-percentile gap, clamped to 1000 to 8000. A 300 gap gives 1000, 2500 gives
        // 5000, and 6000 gives 8000. With no samples it returns 1000. Unlike getMedianRate, there
        // is no staleness check here.
        return lPercentile != null ? UtilsKt.coerceInLong(lPercentile.longValue() * 2, 1000L, 8000L) : 1000L;
    }
}
