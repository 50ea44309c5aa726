package app.core;

import app.core.AA;
import app.core.BA;
import app.core.Ul;
import app.core.fw;

import java.util.ArrayDeque;

/**
 * 先经模型缓存复用等价的 URL 实例，再交给 UrlFetcher 按超时选项加载。
 */
public final class GlideUrlLoader implements ResourceDecoder2 {
    public final ProtoWriter modelCache;
    public static final AA TIMEOUT_OPTION =
            AA.a(
                    "com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout",
                    2500);

    public GlideUrlLoader(ProtoWriter modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public final boolean canHandle(Object model) {
        // Every model is accepted, but buildLoadData casts it to Ul, so other types fail there.
        return true;
    }

    @Override
    public final fw buildLoadData(
            Object model,
            int width,
            int height,
            BA options) {
        Ul url = (Ul) model;
        Ul resolvedUrl = url;

        // Equal URLs resolve to the first instance stored in the cache; without a cache the given
        // URL is used as is.
        if (modelCache != null) {
            LruStore cache = (ModelLruStore) modelCache.cache;
            RecycledWrapper key = RecycledWrapper.obtain(url);
            Object cachedValue = cache.get(key);
            // The lookup key goes back to the shared pool for reuse.
            ArrayDeque pool = RecycledWrapper.POOL;
            synchronized (pool) {
                pool.offer(key);
            }
            Ul cached = (Ul) cachedValue;
            if (cached == null) {
                // A fresh key is obtained because the lookup key was already returned to the pool
                // and may be reused.
                cache.put(RecycledWrapper.obtain(url), url);
            } else {
                resolvedUrl = cached;
            }
        }

        int timeoutMs = (Integer) options.c(GlideUrlLoader.TIMEOUT_OPTION);
        return new fw(
                resolvedUrl, new UrlFetcher(resolvedUrl, timeoutMs));
    }
}
