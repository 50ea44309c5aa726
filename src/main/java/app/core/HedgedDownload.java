/*
 * Splits a download of totalSize bytes into fixed-size chunks and hands out attempts that fetch
 * them from several hosts. Hosts are chosen by predicted finish time, and chunks whose attempts
 * stall or lag get extra hedge attempts. A worker calls nextAttempt, which waits on lock until a
 * chunk in the window after firstIncomplete needs an attempt and registers one through
 * startAttempt. onAttemptFinished then updates counters, per-host backoff and failure counts, and
 * wakes the waiters. Readers advance received and call clearReadChunks to slide the window, and
 * cancel closes everything; because these methods wait on or notify lock, they must run while it
 * is held.
 */
package app.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.Executor;

public final class HedgedDownload {

    /**
     * Count of running non-hedge attempts. Once it reaches config.connections, nextAttempt starts
     * no new primary attempt; hedges are not counted here.
     */
    public int inFlight;
    /**
     * Bytes consumed so far; clearReadChunks maps this to a chunk index, and describe reports it.
     */
    public long received;
    /**
     * Index of the first chunk not yet fully consumed; the scheduling window starts here.
     */
    public int firstIncomplete;
    public boolean closed;
    /**
     * Only read by the hedge scan, where it marks the first chunk in the window as the head lane,
     * which is judged by its rate.
     */
    public boolean preferFirst;
    public int attempts;
    public int hedges;
    public int failures;
    public final long totalSize;
    public final ArrayList<ThroughputEstimator> hosts;
    public final ParallelConfig config;
    public final RateTracker estimator;
    public final Executor executor;
    public final ChunkLoader retryPolicy;
    public final ItemSource clock;
    public final int primaryCount;
    public final int hostCount;
    public final Object lock;
    /**
     * Live attempts per host index, hedges included; pickHost uses these for load weighting and
     * for exploration.
     */
    public final int[] inFlightPerHost;
    public final long startTime;
    public final long[] lastFailure;
    /**
     * One ChunkGroup per chunk, in file order; chunk i starts at i * chunkBytes.
     */
    public final ArrayList<ChunkGroup> ranges;

    public HedgedDownload(long totalSize,
                          ArrayList<ThroughputEstimator> hosts,
                          ParallelConfig config,
                          RateTracker estimator,
                          Executor executor,
                          ChunkLoader retryPolicy,
                          int primaryCount) {
        ItemSource clock = new RequestValueProvider(24);
        this.totalSize = totalSize;
        this.hosts = hosts;
        this.config = config;
        this.estimator = estimator;
        this.executor = executor;
        this.retryPolicy = retryPolicy;
        this.clock = clock;
        this.primaryCount = primaryCount;
        this.hostCount = hosts.size();
        this.lock = new Object();
        this.inFlightPerHost = new int[hostCount];
        // Reading of the clock at construction, used by describe to compute elapsed time.
        this.startTime = ((Number) this.clock.invoke()).longValue();
        this.lastFailure = new long[hostCount];
        // Rejects a non-positive size, an empty host list, or zero connections or chunk size,
        // before anything divides by chunkBytes.
        boolean valid = totalSize > 0 && hostCount > 0 && config.connections > 0 && config.chunkBytes > 0;
        if (!valid) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        long chunkSize = config.chunkBytes;
        // Ceiling division: 2400 bytes with 1000-byte chunks gives 3.
        int trackCount = (int) ((totalSize + chunkSize - 1) / chunkSize);
        // A short tail is merged into the previous chunk.
        if (trackCount > 1 && totalSize - (trackCount - 1) * chunkSize < chunkSize / 2) {
            // With 2400 bytes the tail is 400, which is under half of 1000, so 2 chunks remain and
            // the last spans 1400 bytes. With 2500 bytes the 500-byte tail is not under 500 and
            // stays a chunk of its own.
            trackCount--;
        }
        ArrayList<ChunkGroup> tracks = new ArrayList<>(trackCount);
        int tick = 0;
        while (tick < trackCount) {
            long start = tick * chunkSize;
            boolean isLast = tick == trackCount - 1;
            // The last chunk absorbs whatever remains, including a merged tail, so the lengths sum
            // to totalSize.
            long len = isLast ? HedgedDownload.this.totalSize - start : chunkSize;
            // The length is narrowed to int and passed as the group's end, which later code
            // compares with getMaxEnd to get the bytes still needed.
            int end = (int) len;
            tracks.add(new ChunkGroup(this, start, end));
            tick++;
        }
        this.ranges = tracks;
    }

    /**
     * Releases the attempt lists of chunks that are fully consumed and moves firstIncomplete to
     * the chunk holding the read position; because it calls notifyAll, the caller must hold lock.
     * With 1000-byte chunks, 3 chunks and 2500 bytes received, slot is min(2, 2) = 2, so chunks 0
     * and 1 are cleared. Once received reaches totalSize, slot equals the chunk count and every
     * chunk is cleared.
     */
    public final void clearReadChunks() {
        long consumed = received;
        int slot = totalSize <= consumed
                ? ranges.size()
                : (int) Math.min(consumed / config.chunkBytes, ranges.size() - 1L);
        // No advance means nothing to clear and no waiter to wake.
        if (slot == firstIncomplete) {
            return;
        }
        int i = firstIncomplete;
        while (i < slot) {
            ranges.get(i).segments.clear();
            i++;
        }
        firstIncomplete = slot;
        // Waiters in nextAttempt recompute their window from the new firstIncomplete.
        lock.notifyAll();
    }

    public final void cancel() {
        List<Attempt> running;
        // closed and each cancelled flag are set before any cancel task runs. Failures those tasks
        // cause are therefore skipped by the checks in onAttemptFinished, and waiters in
        // nextAttempt wake to find closed set.
        synchronized (lock) {
            closed = true;
            running = new ArrayList<>();
            for (ChunkGroup track : ranges) {
                running.addAll(track.getSelectedSegments());
            }
            for (Attempt attempt : running) {
                attempt.cancelled = true;
            }
            lock.notifyAll();
        }
        // Cancel tasks run after the monitor has been released, so they are invoked without
        // holding lock.
        for (Attempt attempt : running) {
            try {
                CallableTask request = attempt.cancelTask;
                if (request != null) {
                    request.invoke();
                }
            } catch (Throwable ignored) {
                // Failures while cancelling are ignored.
            }
        }
    }

    /**
     * Records the end of an attempt, with cause null on success; the caller must hold lock because
     * the method ends with notifyAll. A CausedIOException removes the attempt's host from every
     * chunk, while any other failure only backs that host off for this chunk.
     */
    public final void onAttemptFinished(Attempt attempt, IOException cause) {
        attempt.active = false;
        inFlightPerHost[attempt.host]--;
        if (!attempt.hedge) {
            // Mirrors startAttempt, where only non-hedge attempts were counted.
            inFlight--;
        }
        ChunkGroup track = attempt.group;
        // A failure before the first byte, one not caused by cancelling or closing, feeds the
        // elapsed time into the host's latency estimate.
        if (cause != null && !attempt.cancelled && !closed && attempt.firstByte < 0L && !(cause instanceof CausedIOException)) {
            long now = ((Number) clock.invoke()).longValue();
            updateHostLatency(attempt, now);
        }
        if (cause instanceof CausedIOException && !closed) {
            failures++;
            // The host is given up on for every chunk.
            peers:
            for (ChunkGroup peer : ranges) {
                // A failure count at the limit plus an offset of Long.MAX_VALUE means the now >=
                // offset test in pickHost never admits this host again.
                peer.counts[attempt.host] = config.maxFailuresPerLine;
                peer.offsets[attempt.host] = Long.MAX_VALUE;
                // An idle chunk whose hosts are all at the limit can never be retried, so it takes
                // the wrapped cause as its error; a chunk with live attempts is left to them.
                if (!peer.failed && peer.error == null && peer.getSelectedSegments().isEmpty()) {
                    for (int fails : peer.counts) {
                        if (fails < config.maxFailuresPerLine) {
                            continue peers;
                        }
                    }
                    peer.error = ((CausedIOException) cause).cause;
                }
            }
        } else if (cause != null) {
            // Failures of cancelled attempts, failures after close, and failures on an already
            // failed chunk change nothing.
            boolean skip = track.failed || attempt.cancelled || closed;
            if (!skip) {
                failures++;
                int recent = track.counts[attempt.host];
                track.counts[attempt.host] = recent + 1;
                long now = ((Number) clock.invoke()).longValue();
                int exp = recent > 8 ? 8 : recent;
                // Backoff doubles with each earlier failure of this host on this chunk: 0, 1 and 2
                // earlier failures give 500, 1000 and 2000. From 3 on, the cap of 4000 applies,
                // and exp never exceeds 8, so the shift stays small.
                long delay = 500L << exp;
                long cap = 4000L;
                track.offsets[attempt.host] = Math.min(delay, cap) + now;
                // The chunk fails only when no attempt on it is still running and every host has
                // reached maxFailuresPerLine; otherwise waiters are woken so it can be retried.
                boolean allFailed = track.getSelectedSegments().isEmpty();
                if (allFailed) {
                    for (int fails : track.counts) {
                        int threshold = config.maxFailuresPerLine;
                        if (fails < threshold) {
                            lock.notifyAll();
                            return;
                        }
                    }
                    track.error = cause;
                }
            }
        }
        lock.notifyAll();
    }

    /**
     * Waits until an attempt can be started and returns it. It returns null when closed, when
     * interrupted, or when every chunk has failed or has an error. The caller must hold lock,
     * since the method waits on it, and seed chooses among hosts that have no estimate.
     */
    public final Attempt nextAttempt(int seed) {
        while (!closed) {
            if (ranges != null && ranges.isEmpty()) {
                return null;
            }
            boolean pending = false;
            for (ChunkGroup track : ranges) {
                if (!track.failed && track.error == null) {
                    pending = true;
                    break;
                }
            }
            if (!pending) {
                return null;
            }
            long now = ((Number) clock.invoke()).longValue();
            // Each wait is capped at 200 and shortened to the earliest backoff expiry found below.
            long waitFor = now + 200L;
            int parked = ranges.size();
            // The window covers firstIncomplete and the next connections chunks: with
            // firstIncomplete 2, 4 connections and 10 chunks, it scans chunks 2 to 6.
            int horizon = Math.min(parked, firstIncomplete + config.connections + 1);
            // With all connections busy the loop is empty, and only hedging can start an attempt.
            int limit = inFlight >= config.connections ? firstIncomplete : horizon;
            for (int itemIdx = firstIncomplete; itemIdx < limit; itemIdx++) {
                ChunkGroup track = ranges.get(itemIdx);
                // Only chunks with no running attempt get a primary attempt; need is the number of
                // bytes still missing beyond the furthest attempt.
                if (!track.failed && track.error == null && track.getSelectedSegments().isEmpty()) {
                    int need = track.end - track.getMaxEnd();
                    // Chunks two or more past firstIncomplete are used to try hosts without a
                    // fresh estimate, which leaves the nearest chunks to hosts already measured.
                    boolean linesDead = config.explore && itemIdx >= firstIncomplete + 2;
                    int chosen = pickHost(track, now, EmptySet.INSTANCE, need, seed, linesDead);
                    if (chosen >= 0) {
                        return startAttempt(track, chosen, false);
                    }
                    long[] offsets = track.offsets;
                    if (offsets.length == 0) {
                        throw new NoSuchElementException();
                    }
                    // No host is ready for this chunk yet, so the earliest backoff expiry among
                    // its hosts bounds the wait.
                    long lowest = offsets[0];
                    for (int i = 1; i < offsets.length; i++) {
                        long current = offsets[i];
                        if (lowest > current) {
                            lowest = current;
                        }
                    }
                    waitFor = Math.min(waitFor, lowest);
                }
            }

            if (config.hedge) {
                SaveResult halted;
                hedgeScan:
                {
                    if (firstIncomplete < ranges.size()) {
                        long timeout = estimator.getTimeout();
                        int end = Math.min(ranges.size(), firstIncomplete + config.connections + 1);
                        candidates:
                        for (int tick = firstIncomplete; tick < end; tick++) {
                            ChunkGroup recheck = ranges.get(tick);
                            if (recheck.failed || recheck.error != null) {
                                continue;
                            }
                            List<Attempt> kids = recheck.getSelectedSegments();
                            // Hedges go only to chunks with one or two running attempts.
                            if (kids.isEmpty() || kids.size() >= 3) {
                                continue;
                            }
                            boolean headLane = tick == firstIncomplete && preferFirst;
                            // Racing is allowed only when raceHead is set, for chunk 0 with a
                            // single attempt and getMaxEnd still 0. In that case the stall checks
                            // are skipped and a second host is started at once.
                            boolean laneDisabled = !config.raceHead || tick != 0 || kids.size() != 1
                                    || recheck.getMaxEnd() != 0;
                            if (laneDisabled && !kids.isEmpty()) {
                                // The chunk is hedged only if every attempt fails the checks
                                // below: a head-lane probe with no first byte yet, an attempt idle
                                // for the estimator's timeout, or a head-lane attempt below half
                                // the typical rate. One attempt that passes all of these moves the
                                // scan on to the next chunk.
                                for (Attempt firstAttempt : kids) {
                                    if (headLane && firstAttempt.probing && firstAttempt.firstByte < 0L) {
                                        continue;
                                    }
                                    long picked = firstAttempt.progressTime;
                                    if (picked < 0L) {
                                        picked = firstAttempt.startTime;
                                    }
                                    if (now - picked >= timeout) {
                                        continue;
                                    }
                                    if (headLane) {
                                        // For the head lane, the typical rate is the mean of the
                                        // positive rates of attempts on other chunks, or the
                                        // estimator's median when there are none. A speed of 100
                                        // against a mean of 300 gives 200 < 300, so that attempt
                                        // counts as slow.
                                        Double rate = firstAttempt.rateAt(now);
                                        if (rate != null) {
                                            double speed = rate;
                                            List<Attempt> all = new ArrayList<>();
                                            for (ChunkGroup group : ranges) {
                                                all.addAll(group.getSelectedSegments());
                                            }
                                            List<Attempt> others = new ArrayList<>();
                                            for (Attempt other : all) {
                                                if (other.group != firstAttempt.group) {
                                                    others.add(other);
                                                }
                                            }
                                            List<Double> rates = new ArrayList<>();
                                            for (Attempt other : others) {
                                                Double otherRate = other.rateAt(now);
                                                if (otherRate != null) {
                                                    rates.add(otherRate);
                                                }
                                            }
                                            List<Double> healthy = new ArrayList<>();
                                            for (Double value : rates) {
                                                if (value.doubleValue() > 0.0) {
                                                    healthy.add(value);
                                                }
                                            }
                                            if (!healthy.isEmpty()) {
                                                double total = 0.0;
                                                int count = 0;
                                                for (Double value : healthy) {
                                                    total = value.doubleValue() + total;
                                                    if (++count < 0) {
                                                        UtilsKt.throwCountOverflow();
                                                    }
                                                }
                                                double average = count == 0 ? Double.NaN : total / count;
                                                // Much slower than the other chunks: still worth a hedge.
                                                if (2.0 * speed < average) {
                                                    continue;
                                                }
                                            } else {
                                                Double median = estimator.getMedianRate();
                                                if (median != null && 2.0 * speed < median) {
                                                    continue;
                                                }
                                            }
                                        }
                                    }
                                    // A live attempt keeps up, so this chunk gets no hedge.
                                    continue candidates;
                                }
                            }
                            // Hosts already working on the chunk are avoided when another host is
                            // available; pickHost falls back to them otherwise.
                            Set<Integer> race = new HashSet<>();
                            for (Attempt after : kids) {
                                race.add(after.host);
                            }
                            int pickedHost = pickHost(recheck, now, race, recheck.end - recheck.getMaxEnd(), 0, false);
                            // In the race case the new host must differ from the running one; in
                            // other cases a repeated host is accepted.
                            if (pickedHost >= 0 && (laneDisabled || !race.contains(pickedHost))) {
                                halted = new SaveResult(recheck, Integer.valueOf(pickedHost));
                                break hedgeScan;
                            }
                        }
                    }
                    halted = null;
                }

                if (halted != null) {
                    // A hedge starts at the chunk's furthest point like any attempt, but it is not
                    // counted in inFlight.
                    return startAttempt((ChunkGroup) halted.first, ((Number) halted.second).intValue(), true);
                }
            }
            try {
                long cap = 200;
                long minVal = 1;
                // The wait is clamped between 1 and 200, so a past-due backoff still yields
                // briefly. A notifyAll from onAttemptFinished, clearReadChunks or cancel ends the
                // wait early.
                long waitAmount = UtilsKt.coerceInLong(waitFor - now, minVal, cap);
                lock.wait(waitAmount);
            } catch (InterruptedException e) {
                return null;
            }
        }

        return null;
    }

    /**
     * Raises the host's smoothed round-trip time when this attempt waited longer, and counts a
     * timeout against the host. A negative smoothedRtt means there is no estimate yet, so the
     * elapsed time is taken as is; otherwise a quarter of the new value is blended in, so 400 then
     * 800 gives 500. Shorter times never lower the estimate here.
     */
    public final void updateHostLatency(Attempt attempt, long now) {
        long elapsed = now - attempt.startTime;
        ThroughputEstimator host = hosts.get(attempt.host);
        boolean slow = elapsed >= estimator.getTimeout();
        synchronized (host) {
            double duration = elapsed;
            double s = host.smoothedRtt;
            if (duration > s) {
                if (!(s < 0.0)) {
                    duration = duration * 0.25 + s * 0.75;
                }
                host.smoothedRtt = duration;
            }
            host.lastUpdateTime = now;
            // now - elapsed is the attempt's start time. Only an attempt that began after the last
            // recorded timeout is counted, and failureCount stops at 2.
            boolean due = slow && now - elapsed >= host.lastRecordTime;
            if (due && host.failureCount < 2) {
                host.failureCount = host.failureCount + 1;
                host.lastRecordTime = now;
            }
        }
    }

    /**
     * Picks the host to fetch a chunk from, or returns -1 when every host is still in backoff for
     * it. Candidates are narrowed to hosts that are not benched, then to hosts not in avoid, and
     * each step applies only if it leaves at least one host. After that the lowest predicted
     * finish time wins, and when no host has an estimate, seed chooses.
     */
    public final int pickHost(ChunkGroup track, long now, Set<Integer> avoid, int required, int seed, boolean explore) {
        IntRange2 range = UtilsKt.exclusiveRange(0, hostCount);
        List<Integer> picks = new ArrayList<>();
        Iterator iterator = range.iterator();
        while (((IntIterator) iterator).hasNext) {
            Integer idx = (Integer) ((IntIterator) iterator).next();
            if (now >= track.offsets[idx]) {
                picks.add(idx);
            }
        }
        if (picks.isEmpty()) {
            return -1;
        }
        List<Integer> usable = picks;
        List<Integer> reliable = new ArrayList<>();
        for (Integer val : usable) {
            if (!hosts.get(val).isBenched()) {
                reliable.add(val);
            }
        }
        if (!reliable.isEmpty()) {
            usable = reliable;
        }
        List<Integer> fresh = new ArrayList<>();
        for (Integer val : usable) {
            if (!avoid.contains(val)) {
                fresh.add(val);
            }
        }
        if (!fresh.isEmpty()) {
            usable = fresh;
        }
        // When exploring, try a host without a fresh estimate unless such a host is already busy.
        exploreScan:
        if (explore) {
            for (Integer idleHost : usable) {
                // Exploration is skipped while any unestimated candidate already has an attempt
                // running.
                if (inFlightPerHost[idleHost] > 0 && !hosts.get(idleHost).isFresh(now)) {
                    break exploreScan;
                }
            }
            for (Integer h : usable) {
                if (!hosts.get(h).isFresh(now)) {
                    return h;
                }
            }
        }
        List<Integer> ready = new ArrayList<>();
        for (Integer h : usable) {
            if (hosts.get(h).isFresh(now)) {
                ready.add(h);
            }
        }
        if (ready.isEmpty()) {
            ready = usable;
        }
        double bestTime = Double.MAX_VALUE;
        int fallback = -1;
        for (Integer target : ready) {
            ThroughputEstimator throughput = hosts.get(target);
            Double rate;
            synchronized (throughput) {
                double wait = throughput.smoothedRtt;
                if (!(wait < 0.0)) {
                    double speed = throughput.smoothedRate;
                    if (speed <= 0.0) {
                        rate = null;
                    } else {
                        double requiredFloat = required;
                        // Predicted time is the bytes needed divided by the smoothed rate, plus
                        // the smoothed round-trip time. Hosts with no round-trip estimate or a
                        // non-positive rate get no score.
                        rate = requiredFloat / speed + wait;
                    }
                } else {
                    rate = null;
                }
            }
            if (rate != null) {
                double score = rate;
                if (config.raceHead) {
                    // With raceHead, a host's score is multiplied by one more than its running
                    // attempts, so a predicted 2100 with one attempt running scores 4200.
                    double load = inFlightPerHost[target] + 1;
                    score *= load;
                }
                if (score < bestTime) {
                    bestTime = score;
                    fallback = target;
                }
            }
        }

        if (fallback >= 0) {
            return fallback;
        }
        // When no host has a score, exploration mode rotates over all candidates; otherwise hosts
        // below primaryCount are preferred whenever one of them is a candidate.
        List<Integer> eligible;
        if (config.explore) {
            eligible = usable;
        } else {
            List<Integer> capacity = new ArrayList<>();
            for (Integer pos : usable) {
                if (pos < primaryCount) {
                    capacity.add(pos);
                }
            }
            eligible = usable;
            if (!capacity.isEmpty()) {
                eligible = capacity;
            }
        }
        // seed is taken modulo the number of candidates, so seed 7 over 3 hosts picks the second
        // one.
        Number pos = eligible.get(seed % eligible.size());
        return pos.intValue();
    }

    /**
     * Creates an attempt that starts where the chunk's furthest attempt ends, registers it on the
     * chunk and updates the counters. A primary attempt on a host without a fresh estimate is
     * flagged as probing, which the hedge scan treats specially.
     */
    public final Attempt startAttempt(ChunkGroup track, int host, boolean hedge) {
        long now = ((Number) this.clock.invoke()).longValue();
        Attempt attempt = new Attempt(this, track, track.getMaxEnd(), host, now, hedge,
                !hedge && !this.hosts.get(host).isFresh(now));
        track.segments.add(attempt);
        inFlightPerHost[host] = inFlightPerHost[host] + 1;
        if (!hedge) inFlight = inFlight + 1;
        attempts = attempts + 1;
        hedges = hedge ? hedges + 1 : hedges;
        return attempt;
    }

    public final String describe(List<String> hostLabels) {
        synchronized (lock) {
            // Elapsed is at least 1, so the rate division below never divides by zero.
            long elapsed = Math.max(1L, ((Number) clock.invoke()).longValue() - startTime);
            String rangeList = CollectionsKt.joinToString(
                    UtilsKt.indicesOf(hostLabels),
                    " ",
                    null,
                    new ActionDispatcher2(hostLabels, this, 16),
                    30
            );
            // received * 8 / elapsed: 250000 bytes over an elapsed 1000 gives 2000.
            return "got=" + (received / 1024) + "/" + (totalSize / 1024) + "KB "
                    + elapsed + "ms " + (received * 8 / elapsed) + "kbps "
                    + "n=" + config.connections + " chunk=" + (config.chunkBytes / 1024) + "KB "
                    + "chunks=" + ranges.size() + " attempts=" + attempts + " hedges=" + hedges
                    + " fails=" + failures + " " + rangeList;
        }
    }
}
