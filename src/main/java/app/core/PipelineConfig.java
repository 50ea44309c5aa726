/*
 * Mutable configuration for a loading pipeline: a single-worker pool, a request map, caches,
 * executors and a request factory, filled in by direct field writes and two setters.
 */
package app.core;

import java.util.List;

public final class PipelineConfig {

    public final WorkerPool maxThreads = new WorkerPool(1);

    public final CompactHashMap requestQueue = new CompactHashMap();

    public final int killTimeout = 4;

    public BitmapPool decoders;
    /** Never set: the app's loader (Glide) runs its own loads, so these four stay null. */
    public Object transcoders;
    public Object listener;

    public TrimmingCache encoders;
    public Object clock;
    public Object cacheStore;
    public ProtoWriter factory = new ProtoWriter(16, new RequestOptions());
    public List interceptors;
    public CacheHandle keyFactory;
    public DelegatingExecutorService secondaryPool;
    public DelegatingExecutorService primaryPool;
    public DelegatingExecutorService tertiaryPool;

    /**
     * Stores the handle in keyFactory; no field named listener is written.
     */
    public final void setListener(CacheHandle cacheHandle) {
        this.keyFactory = cacheHandle;
    }


    /**
     * Replaces the factory with a new ProtoWriter using the same 16 as the default.
     */
    public final void setFactory(RequestOptions requestFactory) {
        this.factory = new ProtoWriter(16, requestFactory);
    }
}
