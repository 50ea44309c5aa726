/*
 * Walks a helper's list of LoadData entries and starts a fetch for the first usable one. When data
 * is pending, it writes it to the disk cache and reads it back through a CacheLookup.
 * isCancelled() is the stepping call: it handles pending loadData through tryCache, defers to an
 * existing dataFetcher, then advances attempt through the list. Load results and failures go to
 * the LoadJob with the current fetcher's data source. Fields are volatile, so a write made on one
 * thread is visible to later calls on another.
 */
package app.core;

import android.os.SystemClock;
import android.util.Log;

import java.util.Objects;

import java.io.IOException;
import java.util.Collections;

public final class SourceGenerator implements Cancelable, LoadCallback {
    public volatile DataCacheKey cacheKey;
    public final LoadHelper helper;
    public volatile Object loadData;
    public volatile CacheLookup dataFetcher;
    public final LoadJob callback;
    /**
     * Index of the next entry to try; the code here only increments it, so each entry is started
     * at most once.
     */
    public volatile int attempt;
    public volatile LoadData fetcher;

    public SourceGenerator(LoadHelper helper, LoadJob cb) {
        this.helper = helper;
        this.callback = cb;
    }

    @Override
    public final void onLoaded(DigestUpdatable key, Object data, ScheduledJob fetcher, int source, DigestUpdatable originalKey) {
        // The reported source comes from the current fetcher rather than the source argument, so
        // fetcher must be set when this is called.
        this.callback.onLoaded(key, data, fetcher, this.fetcher.fetcher.dataSource(), key);
    }

    @Override
    public final void onLoadFailed(DigestUpdatable key, Exception error, ScheduledJob fetcher, int source) {
        this.callback.onLoadFailed(key, error, fetcher, this.fetcher.fetcher.dataSource());
    }

    /**
     * Encodes the rewound data into the disk cache under the source key plus the signature. If the
     * file then resolves, it sets up a CacheLookup to read it back and returns true. If not, it
     * hands the data straight to the callback and returns false.
     */
    public final boolean tryCache(Object key) throws IOException {
        // Set once the data has been handed to the callback, which then owns the fetcher.
        boolean handedOff = false;
        int logTime = PlayerConstants.ZERO;
        SystemClock.elapsedRealtimeNanos();
        try {
            Rewinder modelLoad = this.helper.components.registry().rewinder(key);
            // Rewound again at hand-off, so the callback receives the data from its start.
            Object sourceData = modelLoad.rewind();
            DataEncoder encoder = this.helper.encoderFor(sourceData);
            EncodingResult result = new EncodingResult(encoder, sourceData, this.helper.options, 3);
            DataCacheKey cacheKey = new DataCacheKey(this.fetcher.sourceKey, this.helper.signature);
            DiskStore diskStore = this.helper.cacheProvider.cache();
            diskStore.fetch(cacheKey, result);
            if (Log.isLoggable("SourceGenerator", 2)) {
                cacheKey.toString();
                key.toString();
                encoder.toString();
                SystemClock.elapsedRealtimeNanos();
            }
            // A null file means the write left nothing to read back.
            if (diskStore.resolveFile(cacheKey) == null) {
                if (Log.isLoggable("SourceGenerator", 3)) {
                    Objects.toString(this.cacheKey);
                    key.toString();
                }
                handedOff = true;
                this.callback.onLoaded(this.fetcher.sourceKey, modelLoad.rewind(), this.fetcher.fetcher, this.fetcher.fetcher.dataSource(), this.fetcher.sourceKey);
                return false;
            }
            this.cacheKey = cacheKey;
            this.dataFetcher = new CacheLookup(Collections.singletonList(this.fetcher.sourceKey), this.helper, this);
        } catch (Throwable th2) {
            // On any failure the fetcher is cleaned up, unless the callback already owns it.
            if (!handedOff) {
                this.fetcher.fetcher.cleanup();
            }
            throw th2;
        }
        // Released on success because later reads go through the CacheLookup built above.
        this.fetcher.fetcher.cleanup();
        return true;
    }

    @Override
    public final void cancel() {
        // Reads the field once, so a concurrent reset cannot turn the null check and the cancel
        // into a null dereference.
        LoadData temp = this.fetcher;
        if (temp != null) {
            temp.fetcher.cancel();
        }
    }

    @Override
    public final boolean isCancelled() {
        Object pending;
        if (this.loadData != null) {
            pending = this.loadData;
            // Cleared before tryCache, so the same pending data is processed at most once.
            this.loadData = null;
            try {
                if (!tryCache(pending)) {
                    // false means the data went straight to the callback, so the step reports that
                    // work is under way.
                    return true;
                }
            } catch (IOException e) {
                // An IOException is dropped and the search below continues.
                Log.isLoggable("SourceGenerator", 3);
            }

        }
        boolean startNext = false;
        // A CacheLookup whose own step returns true ends this call with true; otherwise it and the
        // fetcher are reset and the list is searched.
        if (this.dataFetcher == null || !this.dataFetcher.isCancelled()) {
            this.dataFetcher = null;
            this.fetcher = null;
            boolean started = false;
            while (!started && this.attempt < this.helper.loadDataList().size()) {
                this.fetcher = (LoadData) this.helper.loadDataList().get(this.attempt++);
                // An entry is usable when its data source may be cached or a load path exists for
                // its data class.
                if (this.fetcher != null && (this.helper.cacheStrategy.isCacheable(this.fetcher.fetcher.dataSource()) || this.helper.loadPathFor(this.fetcher.fetcher.dataClass()) != null)) {
                    started = true;
                    LoadData temp = this.fetcher;
                    // The callback is given the fetcher that was current when the load started.
                    this.fetcher.fetcher.load(this.helper.priority, new DispatchCallback(this, temp, startNext, 26));
                }
            }
            // false when the list runs out with no usable entry.
            return started;

        }
        return true;
    }
}
