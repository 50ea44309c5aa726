/*
 * A media3 DataSource that serves a request in one of two modes: from a single upstream source,
 * or, when mirror URLs are known for it, from a HedgedDownload that fetches fixed-size chunks from
 * several mirrors on an executor. open() picks the mode and builds three lists parallel to the
 * mirror URLs: labels, throughput estimators and host keys. It then sizes the connection count and
 * chunk length from the buffer level and the measured rates, and starts the workers. read() copies
 * bytes in order out of finished chunk attempts, waiting on the task's lock until data arrives.
 * close() cancels the task, stores each mirror's estimator figures in MirrorHosts.hostCache, logs
 * one summary line and ends the transfer. Calls must run as open, read, close; a read() before
 * open() or after close() throws "not opened".
 */
package app.core;

import android.net.Uri;
import android.util.Log;

import androidx.media3.datasource.BaseDataSource;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class MultiConnectionDataSource extends BaseDataSource {
    public static volatile String cronetUserAgent;
    /**
     * HTTP status codes 403, 404 and 410.
     */
    public static final Set<Integer> noRetryCodes = AppContextHolder.setOf(new Integer[]{403, 404, 410});
    public static final RateTracker sharedPool = new RateTracker();
    /**
     * No core threads and a SynchronousQueue: each task runs on an idle thread or a new one, idle
     * threads exit after 30 s, and RejectedHandler receives any task the pool refuses.
     */
    public static final ThreadPoolExecutor sharedExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 30L,
            TimeUnit.SECONDS, new SynchronousQueue(), new RejectedHandler());

    public boolean opened;
    /**
     * Set only in pass-through mode, while parallelTask is set only in parallel mode; close()
     * nulls both.
     */
    public DataSource currentSource;
    public HedgedDownload parallelTask;
    public DataSpec dataSpec;
    public final DataSource.Factory upstreamProvider;
    public final ParallelConfig config;
    public final ValueTransform statsCache;
    public final ValueTransform hostCache;
    public final RateTracker bandwidthSamples;
    public final ItemSource bufferingTime;
    public final ItemSource bandwidthEstimate;
    public final BinaryFunction bufferPool;
    // nullable: optional stats
    public final RequestStats statsTracker;
    /**
     * Handed to HedgedDownload in open().
     */
    public final ExecutorService executor;

    // display label per mirror
    public Object displayHosts;
    // throughput stats per mirror
    public Object hostStatsList;
    // host key per mirror, used to store the stats after a download
    public Object hostKeys;

    public MultiConnectionDataSource(DataSource.Factory upstreamProvider, ParallelConfig config,
            ValueTransform statsCache, ValueTransform hostCache, RateTracker bandwidthSamples,
            ItemSource bufferingTime, ItemSource bandwidthEstimate, BinaryFunction bufferPool,
            RequestStats statsTracker, ExecutorService executor) {
        // true marks this as a network source for its transfer listeners.
        super(true);
        this.upstreamProvider = upstreamProvider;
        this.config = config;
        this.statsCache = statsCache;
        this.hostCache = hostCache;
        this.bandwidthSamples = bandwidthSamples;
        this.bufferingTime = bufferingTime;
        this.bandwidthEstimate = bandwidthEstimate;
        this.bufferPool = bufferPool;
        this.statsTracker = statsTracker;
        this.executor = executor;
        // Until open() finds mirrors, the per-mirror lists stay empty.
        EmptyList emptyList = EmptyList.INSTANCE;
        this.displayHosts = emptyList;
        this.hostStatsList = emptyList;
        this.hostKeys = emptyList;
    }

    @Override
    public final void close() {
        try {
            // Both fields are cleared before any cleanup, so a repeated close() finds nothing to
            // cancel or close.
            DataSource source = currentSource;
            HedgedDownload task = parallelTask;
            currentSource = null;
            parallelTask = null;

            try {
                if (task != null) {
                    task.cancel();
                    // add hedge count to session stats
                    RequestStats requestStats = this.statsTracker;
                    if (requestStats != null) {
                        AtomicInteger sequence = requestStats.counter;
                        if (sequence != null) {
                            int hedgeCount;
                            // Read under task.lock, the same lock that read() waits on.
                            synchronized (task.lock) {
                                hedgeCount = task.hedges;
                            }
                            sequence.addAndGet(hedgeCount);
                        }
                    }

                    DataSpec spec = this.dataSpec;
                    // Monotonic time in ms, passed to SwitchFunction when the per-mirror summary
                    // is built.
                    long nowMs = System.nanoTime() / 1000000;

                    // record stats for all hosts after download completes
                    Iterator iterator = ((Iterable) hostKeys).iterator();
                    // hostKeys and hostStatsList were built from the same URL list in the same
                    // order, so index i in one matches index i in the other.
                    int index = 0;
                    while (iterator.hasNext()) {
                        Object item = iterator.next();
                        int nextIndex = index + 1;
                        String host = (String) item;
                        ThroughputEstimator stats = (ThroughputEstimator) ((List) hostStatsList).get(index);
                        long m1 = stats.getRttEstimate();
                        long m2 = stats.getEstimatedBitrate();
                        boolean m3 = stats.isBenched();
                        long currentTimeMillis = System.currentTimeMillis();
                        // Stores rtt, bitrate, benched flag and wall-clock time under the host
                        // key; URLs without a host:port all share the "?" key, so their entries
                        // overwrite one another.
                        MirrorHosts.hostCache.put(host, new SeenSample(m1, m2, m3, currentTimeMillis));
                        index = nextIndex;
                    }

                    String summary = CollectionsKt.joinToString(
                            UtilsKt.indicesOf((Collection) displayHosts), " | ", null, new SwitchFunction(this, nowMs, 1), 30);

                    String fileName;
                    Uri specUri;
                    if (spec != null && (specUri = spec.uri) != null) {
                        fileName = MediaUtils.fileNameFromUrl(specUri.toString());
                    } else {
                        fileName = null;
                    }
                    Long position = spec != null ? Long.valueOf(spec.position) : null;
                    // Whole kilobytes, rounded down.
                    long totalKb = (spec != null ? spec.length : 0L) / 1024;
                    String endpoints = task.describe((List) displayHosts);
                    Object currentBuffer = bufferingTime.invoke();
                    Double medianRate = bandwidthSamples.getMedianRate();
                    Long medianBps;
                    if (medianRate == null) {
                        medianBps = null;
                    } else {
                        // bytes per second -> bits per second
                        medianBps = (long) (medianRate.doubleValue() * 8);
                    }

                    Log.w("BTNet", "par " + fileName + " [" + position + "+" + totalKb + "KB] " + endpoints + " buf="
                            + currentBuffer + "ms perConn=" + medianBps + "kbps :: " + summary);
                }
                // Closed after the task block but still inside the try, so the finally block runs
                // even if this throws.
                if (source != null) {
                    source.close();
                }
            } finally {
                // Pairs with the transferStarted() in open(); it fires once per open because
                // opened is cleared first.
                if (opened) {
                    opened = false;
                    transferEnded();
                }
                this.dataSpec = null;
            }
        } catch (Throwable undeclared) {
            // Passes any Throwable on unchanged, including a checked IOException, even though this
            // override declares none.
            throw rethrow(undeclared);
        }
    }

    @Override
    public final long open(DataSpec dataSpec) throws IOException {
        // Kept for getUri(), the log line in close() and the chunk loader.
        this.dataSpec = dataSpec;
        transferInitializing(dataSpec);

        SourceResult sourceResult;
        // Mirrors are looked up only for a known positive length; any other length uses
        // SourceResult.EMPTY.
        if (dataSpec.length > 0L) {
            sourceResult = (SourceResult) statsCache.invoke(dataSpec.uri.toString());
        } else {
            sourceResult = SourceResult.EMPTY;
        }

        Object urls = sourceResult.urls;
        // no mirrors -> use upstream directly
        if (((List) urls).isEmpty()) {
            currentSource = upstreamProvider.createDataSource();
            // Returns whatever length the upstream source reports.
            long fetched = currentSource.open(dataSpec);
            transferStarted(dataSpec);
            opened = true;
            return fetched;
        }

        // display-friendly host labels
        ArrayList hostNames = new ArrayList<>(CollectionUtils.collectionSizeOrDefault((Iterable) urls, 10));
        Iterator iterator = ((Iterable) urls).iterator();
        while (iterator.hasNext()) {
            // "?" when the URL has no host:port.
            String label = "?";
            String hostPort = StreamUrls.getHostPort((String) iterator.next());
            if (hostPort != null) {
                label = MediaUtils.nameFromAuthority(hostPort);
            }
            hostNames.add(label);
        }
        this.displayHosts = hostNames;

        // stats per host, looked up by host:port or by the full url as fallback
        ArrayList hostStats = new ArrayList<>(CollectionUtils.collectionSizeOrDefault((Iterable) urls, 10));
        for (Iterator statsIterator = ((Iterable) urls).iterator(); statsIterator.hasNext();) {
            String url = (String) statsIterator.next();
            String key = StreamUrls.getHostPort(url);
            if (key == null) {
                key = url;
            }
            hostStats.add((ThroughputEstimator) hostCache.invoke(key));
        }
        this.hostStatsList = hostStats;

        // Unlike the stats lookup, a URL without a host:port falls back to "?" rather than the
        // full URL.
        ArrayList statsLookupKeys = new ArrayList<>(CollectionUtils.collectionSizeOrDefault((Iterable) urls, 10));
        Iterator keyIterator = ((Iterable) urls).iterator();
        while (keyIterator.hasNext()) {
            String key = StreamUrls.getHostPort((String) keyIterator.next());
            if (key == null) {
                key = "?";
            }
            statsLookupKeys.add(key);
        }
        this.hostKeys = statsLookupKeys;

        ParallelConfig config = this.config;
        long totalLength = dataSpec.length;
        Double averageBitrate = bandwidthSamples.getMedianRate();
        Long bufferingTimeMs = (Long) bufferingTime.invoke();
        Double playbackSpeed = (Double) bandwidthEstimate.invoke();

        // The buffer counts as low when the buffered time is unknown or under 5000 ms.
        boolean lowBuffer = !(bufferingTimeMs != null && bufferingTimeMs >= 5000L);
        // median rate >= 8x playback = pegged, extra connections waste bandwidth
        boolean peakBandwidth = averageBitrate != null && playbackSpeed != null && playbackSpeed > 0.0
                && averageBitrate >= playbackSpeed * 8.0;

        int finalConnectionCount = config.connections;
        // -1 means the count is chosen automatically.
        if (finalConnectionCount == -1) {
            if (peakBandwidth) {
                // At peak rate, 2 connections on a low buffer, otherwise 1.
                finalConnectionCount = lowBuffer ? 2 : 1;
            } else if (averageBitrate != null && !(averageBitrate <= 0.0)) {
                // chunk ~1/4 of the buffer, between 1 and 4 seconds
                long bufferMsRaw = UtilsKt.coerceInLong((bufferingTimeMs != null ? bufferingTimeMs.longValue() : 0L) / 4,
                        1000L, 4000L);
                double avgRateDouble = averageBitrate;
                // Example: totalLength 4,000,000, 8000 ms buffered (2000 after the divide and
                // clamp), median rate 250 and playback figure 100 give max(4,000,000 / (250 *
                // 2000), 100 * 2 / 250) = max(8, 0.8), ceil 8, clamped to 2..6 because the buffer
                // is not low, which gives 6.
                int connections = (int) Math.ceil(Math.max((double) totalLength / (avgRateDouble * (double) bufferMsRaw),
                        (playbackSpeed != null ? playbackSpeed.doubleValue() : 0.0) * 2.0 / averageBitrate.doubleValue()));
                finalConnectionCount = lowBuffer ? UtilsKt.coerceInInt(connections, 8, 12)
                        : UtilsKt.coerceInInt(connections, 2, 6);
            } else {
                // No usable rate: 8 connections on a low buffer, else 4.
                finalConnectionCount = lowBuffer ? 8 : 4;
            }
        }

        int computedChunkBytes = config.chunkBytes;
        if (computedChunkBytes == -1) {
            // A single connection at peak rate takes the whole length clamped to 64 KiB..4 MiB;
            // otherwise the length is split into two chunks per connection, clamped to 64..512
            // KiB.
            int chunk = (int) (peakBandwidth && finalConnectionCount == 1
                    ? UtilsKt.coerceInLong(totalLength, 65536L, 4194304L)
                    : UtilsKt.coerceInLong(totalLength / (finalConnectionCount * 2L), 65536L, 524288L));
            // align chunk up to a 16 KB boundary
            chunk += 16383;
            // Example: 4,000,000 / (6 * 2) = 333,333; adding 16383 and flooring to a multiple of
            // 16384 gives 21 * 16384 = 344,064.
            computedChunkBytes = chunk / 16384 * 16384;
        }

        // True only with a low buffer, hedging enabled in config and no peak bandwidth.
        boolean lowBufferHedge = lowBuffer && config.hedge && !peakBandwidth;
        boolean hedge = config.hedge;
        int maxFailures = config.maxFailuresPerLine;
        ParallelConfig finalConfig = new ParallelConfig(finalConnectionCount, computedChunkBytes, hedge, maxFailures,
                lowBufferHedge, !peakBandwidth);

        RequestStats requestStats = this.statsTracker;
        if (requestStats != null) {
            String uriString = dataSpec.uri.toString();
            // A case-sensitive check on the file name decides which pair of counters receives the
            // connection count and the chunk size.
            if (StringUtils3.contains(MediaUtils.fileNameFromUrl(uriString), "302", false)) {
                requestStats.requestCount = finalConnectionCount;
                requestStats.successCount = computedChunkBytes;
            } else {
                requestStats.failureCount = finalConnectionCount;
                requestStats.retryCount = computedChunkBytes;
            }
        }

        // start parallel download over the mirror list
        HedgedDownload task = new HedgedDownload(dataSpec.length, hostStats, finalConfig, bandwidthSamples, executor,
                new ChunkLoader(this, dataSpec, urls, 3), sourceResult.retryPolicy);
        parallelTask = task;
        // One worker per connection, but never more than there are chunk ranges, plus two when
        // hedging; 6 connections, 3 ranges and hedging start 5.
        int count = Math.min(finalConnectionCount, task.ranges.size()) + (hedge ? 2 : 0);
        for (int index = 0; index < count; index++) {
            task.executor.execute(new TaskRunnable4(index, 12, task));
        }

        transferStarted(dataSpec);
        opened = true;
        // Reports the full requested length at once, before any chunk has arrived.
        return dataSpec.length;
    }

    @Override
    public final Map getResponseHeaders() {
        // Parallel mode has no single response, so it gives an empty map.
        DataSource source = currentSource;
        if (source != null) {
            Map responseHeaders = source.getResponseHeaders();
            if (responseHeaders != null) {
                return responseHeaders;
            }
        }
        return Collections.emptyMap();
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) {
        try {
            DataSource sourced = currentSource;
            if (sourced != null) {
                // Only positive reads are counted, so -1 for end of input passes back uncounted.
                int readed = sourced.read(buffer, offset, length);
                if (readed > 0) {
                    bytesTransferred(readed);
                }
                return readed;
            }

            HedgedDownload downloaded = parallelTask;
            if (downloaded == null) {
                throw new IOException("not opened");
            }
            int copied = 0;
            // A zero-length read returns 0 without taking the lock.
            if (length != 0) {
                synchronized (downloaded.lock) {
                    try {
                        while (true) {
                            if (downloaded.closed) {
                                throw new IOException("parallel reader closed");
                            }
                            long received = downloaded.received;
                            // Every byte has been delivered, so -1 marks the end of input.
                            if (received >= downloaded.totalSize) {
                                copied = -1;
                                break;
                            }

                            ArrayList ranges = downloaded.ranges;
                            ChunkGroup group = (ChunkGroup) ranges.get(
                                    (int) Math.min(received / downloaded.config.chunkBytes, ranges.size() - 1L));
                            // Offset inside the chunk, measured from the group's startTime.
                            int rr = (int) (downloaded.received - group.startTime);

                            Attempt best = null;
                            ArrayList segments = group.segments;
                            int size = segments.size();
                            for (int i = 0; i < size; i++) {
                                Attempt attempt = (Attempt) segments.get(i);
                                // The first attempt whose buffered range covers the offset wins.
                                if (rr >= attempt.start && rr < attempt.start + attempt.length) {
                                    best = attempt;
                                    break;
                                }
                            }
                            if (best != null) {
                                // Copies only the contiguous bytes left in that attempt, up to
                                // length; an offset of 8928 in an attempt starting at 0 with 20000
                                // bytes copies at most 11072.
                                copied = Math.min(length, best.start + best.length - rr);
                                System.arraycopy(best.buffer, rr - best.start, buffer, offset, copied);
                                downloaded.received += (long) copied;
                                // Runs after received has advanced past the copied bytes.
                                downloaded.clearReadChunks();
                                break;
                            }
                            // The group's error is thrown only when no attempt holds the needed
                            // bytes, so data already fetched is still served.
                            IOException error = group.error;
                            if (error != null) {
                                throw error;
                            }
                            // tell the workers the reader is waiting for this chunk
                            if (!downloaded.preferFirst) {
                                downloaded.preferFirst = true;
                                downloaded.lock.notifyAll();
                            }
                            try {
                                // Releases the lock while waiting; after each wake-up the loop
                                // checks closed, end of data and available bytes again.
                                downloaded.lock.wait();
                            } catch (InterruptedException e) {
                                // Restores the interrupt flag before turning the interrupt into an
                                // InterruptedIOException.
                                Thread.currentThread().interrupt();
                                throw new InterruptedIOException("parallel read interrupted");
                            }
                        }
                    } finally {
                        // Cleared on every exit, including throws, so the flag stays set only
                        // while this call is waiting.
                        downloaded.preferFirst = false;
                    }
                }
            }
            if (copied == -1) {
                return -1;
            }
            if (copied > 0) {
                bytesTransferred(copied);
            }
            return copied;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    public final Uri getUri() {
        DataSource source = currentSource;
        if (source != null) {
            Uri uri = source.getUri();
            if (uri != null) {
                return uri;
            }
        }
        // Falls back to the requested URI, and returns null after close() has cleared it.
        DataSpec spec = dataSpec;
        if (spec != null) {
            return spec.uri;
        }
        return null;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Callers write "throw rethrow(t)" so their code still ends in a throw statement; the cast
        // itself never fails.
        throw (T) thrown;
    }
}
