/*
 * Wraps an upstream DataSource and, when open or read fails with an IOException, may move the
 * ManifestUrls selector to another base URL for the request and tell the PlayerEventHandler. open
 * records the request URI and, if its host and port is one of that request's base URLs, remembers
 * it as fallbackUri along with the selector's lastSeen counter. A later read throws
 * BaseUrlSwitchedException when that counter has moved on and the selector finds a URL on the base
 * host. The original IOException is thrown after any switch, so the caller sees the failure either
 * way.
 */
package app.core;

import android.net.Uri;
import android.os.SystemClock;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class FallbackDataSource implements DataSource {
    public final ManifestUrls fallbackSelector;
    public final PlayerEventHandler fallbackListener;
    /**
     * Set by close and cleared by open; while it is set, failures are rethrown without touching
     * the selector.
     */
    public volatile boolean canceled;
    public String requestUri;
    /**
     * Host and port of the current request when the selector lists it among the request's base
     * URLs, else null. A null value turns off both switching and the switch check in read.
     */
    public String fallbackUri;
    /**
     * Selector lastSeen as of open or the last check in read.
     */
    public int lastFallbackVersion;
    public final DataSource upstream;

    public FallbackDataSource(DataSource dataSource, ManifestUrls resourceIdentityKey, PlayerEventHandler converterThread2) {
        this.upstream = dataSource;
        this.fallbackSelector = resourceIdentityKey;
        this.fallbackListener = converterThread2;
    }

    /**
     * Runs the task and returns its value; any IOException is rethrown unchanged, after possibly
     * switching the base URL. Nothing is switched when the source is cancelled or the thread is
     * interrupted.
     */
    public final Object executeWithFallback(ItemSource convertOperationExecutor) {
        try {
            try {
                // Lets the catch below name the IOException that the task throws undeclared
                if (false) {
                    throw (IOException) null;
                }
                return convertOperationExecutor.invoke();
            } catch (IOException cachePathResolver) {
                String cachePathResolver1 = this.requestUri;
                String subscriptionKey = this.fallbackUri;
                if (this.canceled) {
                    throw cachePathResolver;
                }
                RegexPattern charsets = ManifestUrls.REPRESENTATION_PATTERN;
                if (Thread.currentThread().isInterrupted()) {
                    throw cachePathResolver;
                }
                // First pass over the cause chain: an InterruptedIOException other than a timeout
                // anywhere in it is rethrown at once.
                Throwable mockDataSource = cachePathResolver;
                while (true) {
                    boolean expectedThrowable = true;
                    if (mockDataSource == null) {
                        RegexPattern charsets2 = ManifestUrls.REPRESENTATION_PATTERN;
                        // A timeout anywhere in the cause chain does not switch the base URL
                        Throwable timeoutCause = cachePathResolver;
                        while (timeoutCause != null) {
                            if (timeoutCause instanceof SocketTimeoutException) {
                                throw cachePathResolver;
                            }
                            Throwable nextCause = timeoutCause.getCause();
                            // A cause that points to itself ends the walk.
                            if (nextCause == timeoutCause) {
                                timeoutCause = null;
                            } else {
                                timeoutCause = nextCause;
                            }
                        }
                        // Switching needs both the request and its base host from open.
                        if (cachePathResolver1 != null && subscriptionKey != null) {
                            ManifestUrls pendingMediaSourceConfig = this.fallbackSelector;
                            long mediaDuration = SystemClock.elapsedRealtime();
                            List saveResult = pendingMediaSourceConfig.getBaseUrlsFor(cachePathResolver1);
                            SaveResult incompatibleStreamsException;
                            // If the failing host is no longer among the request's base URLs,
                            // nothing changes.
                            if (!saveResult.contains(subscriptionKey)) {
                                incompatibleStreamsException = new SaveResult(Boolean.FALSE, null);
                            } else {
                                // Records the failure time for the failing host under recentKeys.
                                pendingMediaSourceConfig.recentKeys.put(subscriptionKey, mediaDuration);
                                String currentBaseUrl = pendingMediaSourceConfig.baseUrl;
                                // Only switches when no base URL is chosen yet or the chosen one
                                // is the failing host. When it already points elsewhere, it is
                                // kept and reported as unchanged.
                                if (currentBaseUrl == null || currentBaseUrl.equals(subscriptionKey)) {
                                    // Picks the first listed URL that is neither the failing host
                                    // nor recently checked, or null if there is none. For example,
                                    // with list [a, b, c], failing host a and b recently checked,
                                    // the candidate is c.
                                    Iterator it = saveResult.iterator();
                                    String equals = null;
                                    while (true) {
                                        if (!it.hasNext()) {
                                            break;
                                        }
                                        Object next = it.next();
                                        String equalsIgnoreCase = (String) next;
                                        if (!UtilsKt.areEqual(equalsIgnoreCase, subscriptionKey)) {
                                            if (!pendingMediaSourceConfig.isRecentlyChecked(mediaDuration, equalsIgnoreCase)) {
                                                equals = (String) next;
                                                break;
                                            }
                                        }
                                    }
                                    String incompatibleFormatException = equals;
                                    // A candidate equal to the current base URL counts as no
                                    // switch.
                                    if (UtilsKt.areEqual(incompatibleFormatException, currentBaseUrl)) {
                                        expectedThrowable = false;
                                    }
                                    if (expectedThrowable) {
                                        pendingMediaSourceConfig.baseUrl = incompatibleFormatException;
                                        incompatibleStreamsException = new SaveResult(Boolean.TRUE, incompatibleFormatException);
                                    } else {
                                        incompatibleStreamsException = new SaveResult(Boolean.FALSE, currentBaseUrl);
                                    }
                                } else {
                                    incompatibleStreamsException = new SaveResult(Boolean.FALSE, currentBaseUrl);
                                }
                            }
                            // The listener receives the failed host, the new base URL and the
                            // exception.
                            if (((Boolean) incompatibleStreamsException.first).booleanValue()) {
                                PlayerEventHandler incompatibleStreamsException1 = this.fallbackListener;
                                String cachePathResolver3 = (String) incompatibleStreamsException.second;
                                incompatibleStreamsException1.apply(subscriptionKey, cachePathResolver3, cachePathResolver);
                            }
                        }
                        // The exception is rethrown whether or not a switch happened.
                        throw cachePathResolver;
                    } else if (mockDataSource instanceof InterruptedIOException && !(mockDataSource instanceof SocketTimeoutException)) {
                        throw cachePathResolver;
                    } else {
                        Throwable cause = mockDataSource.getCause();
                        if (cause == mockDataSource) {
                            mockDataSource = null;
                        } else {
                            mockDataSource = cause;
                        }
                    }
                }
            }
        } catch (Throwable undeclared) {
            // Lets the task's undeclared IOException and any other throwable pass through
            // unwrapped.
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public final void addTransferListener(TransferListener transferListener) {
        UtilsKt.checkParameterIsNotNull("transferListener", transferListener);
        this.upstream.addTransferListener(transferListener);
    }

    @Override
    public final long open(DataSpec dataSpec) throws IOException {
        UtilsKt.checkParameterIsNotNull("dataSpec", dataSpec);
        String stringRemoveAt = dataSpec.uri.toString();
        UtilsKt.checkNotNullParam("toString(...)", stringRemoveAt);
        // Stored for the fallback logic. canceled is cleared so that a reused source can switch
        // again after close.
        this.requestUri = stringRemoveAt;
        this.canceled = false;
        String hostPort = StreamUrls.getHostPort(stringRemoveAt);
        this.fallbackUri = (hostPort == null || !this.fallbackSelector.getBaseUrlsFor(stringRemoveAt).contains(hostPort)) ? null : hostPort;
        String selected = this.fallbackUri;
        if (selected != null) {
            // The selector's manifestUrl follows the host of the opened request when that host is
            // a base URL.
            this.fallbackSelector.manifestUrl = selected;
        }
        // Snapshot so that read can tell whether the selector changed after this open.
        this.lastFallbackVersion = this.fallbackSelector.lastSeen;
        DataSource baseDataSource = this.upstream;
        // Returns the upstream open length, run through the fallback handling.
        return ((Number) executeWithFallback(() -> {
            try {
                return baseDataSource.open(dataSpec);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        })).longValue();
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        try {
            UtilsKt.checkParameterIsNotNull("buffer", buffer);
            String uri = this.requestUri;
            if (this.fallbackUri != null && uri != null) {
                ManifestUrls credentialManager = this.fallbackSelector;
                // The snapshot is advanced before the lookup, so one change of lastSeen aborts at
                // most one read.
                if (this.lastFallbackVersion < credentialManager.lastSeen) {
                    ManifestUrls exceptionPredicate = this.fallbackSelector;
                    this.lastFallbackVersion = exceptionPredicate.lastSeen;
                    String requestDigest = exceptionPredicate.findUrlOnBaseHost(uri);
                    if (requestDigest != null) {
                        // Thrown before any upstream read when the selector reports a URL on the
                        // base host.
                        throw new BaseUrlSwitchedException();
                    }
                }
            }
            DataSource exchangeIoFactory = this.upstream;
            return ((Number) executeWithFallback(() -> {
                try {
                    return exchangeIoFactory.read(buffer, offset, length);
                } catch (IOException e) {
                    throw sneakyThrow(e);
                }
            })).intValue();
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public final Uri getUri() {
        return this.upstream.getUri();
    }

    @Override
    public final void close() throws IOException {
        // Set before closing upstream, so a read still failing on another thread does not switch
        // base URLs.
        this.canceled = true;
        this.upstream.close();
    }

    @Override
    public final Map<String, List<String>> getResponseHeaders() {
        Map<String, List<String>> backoffPolicy = this.upstream.getResponseHeaders();
        UtilsKt.checkNotNullParam("getResponseHeaders(...)", backoffPolicy);
        return backoffPolicy;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
