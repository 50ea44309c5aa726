/*
 * Holds the settings for one cache-backed source: a SeekingMediaSource built over the given
 * resolver with false, a retry limit with its counter, a timeout, and an empty map.
 */
package app.core;

import java.util.HashMap;

public final class CacheEntry3 {
    public final SeekingMediaSource call;
    public final HashMap cache;
    public int retries;
    public final int maxRetries;
    public final long timeoutMillis;

    public CacheEntry3(final BaseMediaSource2 fileResolver, final int maxRetries, final long timeoutMs) {
        this.call = new SeekingMediaSource(fileResolver, false);
        this.maxRetries = maxRetries;
        this.timeoutMillis = timeoutMs;
        this.cache = new HashMap();
    }
}
