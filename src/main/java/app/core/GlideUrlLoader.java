/*
 * Resolves a GlideUrl model into Glide load data. When a model cache is present, equal URLs are
 * collapsed onto the first instance stored. The resolved URL is then paired with a UrlFetcher,
 * whose timeout comes from the request options.
 */
package app.core;


import java.util.ArrayDeque;

/**
 * 先经模型缓存复用等价的 URL 实例，再交给 UrlFetcher 按超时选项加载。
 */
public final class GlideUrlLoader implements ResourceDecoder2 {
    public final ProtoWriter modelCache;
    /**
     * Option key with 2500 as its default, and decode reads it as the fetcher timeout. The key
     * string must stay unchanged so that options set elsewhere under it still apply.
     */
    public static final Option TIMEOUT_OPTION =
            Option.of(
                    "com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout",
                    2500);

    public GlideUrlLoader(ProtoWriter modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public final boolean canHandle(Object model) {
        // Every model is accepted, but decode casts it to GlideUrl, so other types fail there.
        return true;
    }

    @Override
    public final LoadData decode(
            Object model,
            int width,
            int height,
            Options options) {
        GlideUrl url = (GlideUrl) model;
        GlideUrl resolvedUrl = url;

        // Without a model cache the incoming URL is used as is.
        if (modelCache != null) {
            SizeBoundedCache cache = (SizeBoundedCache) modelCache.cache;
            RecycledWrapper key = RecycledWrapper.obtain(url);
            // The lookup uses a pooled wrapper around the URL, so no new key is allocated for a
            // cache hit.
            Object cachedValue = cache.get(key);
            // The lookup key goes back to the shared pool for reuse.
            ArrayDeque pool = RecycledWrapper.pool;
            synchronized (pool) {
                pool.offer(key);
            }
            GlideUrl cached = (GlideUrl) cachedValue;
            if (cached == null) {
                // On a miss a fresh wrapper is obtained as the stored key, because the lookup
                // wrapper was just returned to the pool and may be reused.
                cache.put(RecycledWrapper.obtain(url), url);
            } else {
                // On a hit the earlier equal URL replaces the incoming one, so later loads share
                // that instance.
                resolvedUrl = cached;
            }
        }

        // The option value is unboxed as an Integer, so it must be set as one.
        int timeoutMs = (Integer) options.get(GlideUrlLoader.TIMEOUT_OPTION);
        return new LoadData(
                resolvedUrl, new UrlFetcher(resolvedUrl, timeoutMs));
    }
}
