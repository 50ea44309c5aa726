package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * One download of the rest of a chunk from one host. Bytes land in buffer from index 0; the
 * attempt covers chunk offsets start..start+length. Fields are read and written under the owning
 * HedgedDownload's lock, except cancelled, which a canceller sets without it.
 */
public final class Attempt {
    public final HedgedDownload owner;
    public final ChunkGroup group;
    public final int start;
    public final int host;
    public final long startTime;
    public final boolean hedge;
    public final boolean probing;
    public final byte[] buffer;
    public int length;
    public boolean active = true;
    public boolean complete;
    public volatile boolean cancelled;
    public long firstByte = -1L;
    public long progressTime = -1L;
    public volatile CallableTask cancelTask;

    public Attempt(HedgedDownload owner, ChunkGroup group, int start, int host, long startTime, boolean hedge, boolean probing) {
        this.owner = owner;
        this.group = group;
        this.start = start;
        this.host = host;
        this.startTime = startTime;
        this.hedge = hedge;
        this.probing = probing;
        // The attempt fetches what the chunk still lacks from its furthest received end.
        this.buffer = new byte[group.end - start];
    }

    /**
     * Adds count bytes from src and wakes the reader. The first byte gives the host an RTT sample;
     * each arrival gives the shared tracker the gap since the previous one. A finished buffer gives
     * both a throughput sample and completes the chunk: group.failed is the chunk's "needs no more
     * attempts" flag that HedgedDownload checks, and the other attempts still running on it are
     * cancelled.
     */
    public final void append(int count, byte[] src) {
        HedgedDownload owner = this.owner;
        List<Attempt> losers = null;
        synchronized (owner.lock) {
            long now = ((Number) owner.clock.invoke()).longValue();
            ThroughputEstimator hostStats = owner.hosts.get(this.host);
            if (this.firstByte < 0L) {
                this.firstByte = now;
                hostStats.recordRtt(now - this.startTime, now);
            }
            long previous = this.progressTime < 0L ? this.startTime : this.progressTime;
            owner.estimator.addGap(now - previous);
            System.arraycopy(src, 0, this.buffer, this.length, count);
            this.length += count;
            this.progressTime = now;
            if (this.length >= this.buffer.length) {
                this.complete = true;
                long elapsed = now - this.firstByte;
                hostStats.recordSample(this.length, elapsed, now);
                owner.estimator.addRate(this.length, elapsed);
                ChunkGroup group = this.group;
                group.failed = true;
                losers = new ArrayList<>();
                for (Object other : group.getSelectedSegments()) {
                    if (other != this) {
                        ((Attempt) other).cancelled = true;
                        losers.add((Attempt) other);
                    }
                }
            }
            owner.lock.notifyAll();
        }
        // Like HedgedDownload.cancel, the losers' sources are closed outside the lock.
        if (losers != null) {
            for (Attempt loser : losers) {
                CallableTask cancelTask = loser.cancelTask;
                if (cancelTask != null) {
                    cancelTask.invoke();
                }
            }
        }
    }

    /**
     * Bytes per millisecond since the first byte, or null before any time has passed since it.
     */
    public final Double rateAt(long now) {
        long elapsed = now - this.firstByte;
        if (this.firstByte < 0L || elapsed <= 0L) {
            return null;
        }
        return Double.valueOf(this.length / (double) elapsed);
    }
}
