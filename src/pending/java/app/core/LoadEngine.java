/*
 * Serves resource loads keyed by LoadKey. It checks, in order, active resources held by weak
 * reference, then the size-bounded cache, then an existing job for the key, and otherwise starts a
 * new job. A resource taken from the cache is acquired and moved into the active map. On release,
 * a resource leaves the active map and goes back to the cache if cacheable, or to the resource
 * pool if not. load, startJob and onJobComplete all run under the engine lock.
 */
package app.core;

import android.os.SystemClock;
import android.util.Log;

import java.util.Objects;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;

public final class LoadEngine implements JobListener, Marker3 {
    /**
     * Level 2 is Log.VERBOSE, and the flag is read once at class load.
     */
    public static final boolean LOGGABLE = Log.isLoggable("Engine", 2);
    public final TrimmingCache diskCache;
    public final DiskCacheSupplier diskCacheProvider;
    public final ActiveResourceMap activeResources;
    public final SubtitleCodecFactory pool;
    public final JobRegistry jobs;
    public final EngineJobFactory jobFactory;
    public final ResponseHolder decodeJobFactory;
    public final KeySetBuilder resourcePool;

    public LoadEngine(TrimmingCache trimmingCache, CacheHandle cacheHandle, DelegatingExecutorService delegatingExecutorService, DelegatingExecutorService delegatingExecutorService2, DelegatingExecutorService delegatingExecutorService3, DelegatingExecutorService delegatingExecutorService4) {
        this.diskCache = trimmingCache;
        this.diskCacheProvider = new DiskCacheSupplier(cacheHandle);
        this.activeResources = new ActiveResourceMap();
        // The lock order is the engine first, then the active map, which is the same order load
        // uses when it looks up active resources.
        synchronized (this) {
            synchronized (this.activeResources) {
                this.activeResources.listener = this;
            }
        }
        this.pool = new SubtitleCodecFactory(22);
        this.jobs = new JobRegistry(2);
        this.jobFactory = new EngineJobFactory(delegatingExecutorService, delegatingExecutorService2, delegatingExecutorService3, delegatingExecutorService4, this, this);
        this.decodeJobFactory = new ResponseHolder(this.diskCacheProvider);
        this.resourcePool = new KeySetBuilder(2);
        trimmingCache.listener = this.resourcePool;
    }

    /**
     * Only an EngineResource can be released; any other Resource throws IllegalArgumentException.
     */
    public static void releaseResource(Resource resource) {
        if (!(resource instanceof EngineResource)) {
            throw new IllegalArgumentException("Cannot release anything but an EngineResource");
        }
        ((EngineResource) resource).release();
    }

    public final EncodingResult load(LoadContext loadContext, Object model, DigestUpdatable signature, int width, int height, Class resourceClass, Class transcodeClass, Priority priority, DiskCacheStrategy diskCacheStrategy, CachedHashMap transformations, boolean transformRequired, boolean scaleOnly, Options options, boolean memoryCacheable, boolean useUnlimitedPool, ImageRequest imageRequest, Executor executor) {
        long logTime;
        boolean loggable = LOGGABLE;
        if (loggable) {
            int zero = PlayerConstants.ZERO;
            logTime = SystemClock.elapsedRealtimeNanos();
        } else {
            logTime = 0;
        }
        this.pool.getClass();
        // Priority, disk cache strategy and the remaining flags are not passed to the key, so
        // requests that differ only in those look up the same key.
        LoadKey key = new LoadKey(model, signature, width, height, transformations, resourceClass, transcodeClass, options);
        EngineResource memoryResource;
        // Lookup and job start happen under one engine lock, so two concurrent loads of one key
        // cannot both miss the registry and start separate jobs.
        synchronized (this) {
            memoryResource = loadFromMemory(key, memoryCacheable, logTime);
            if (memoryResource == null) {
                return startJob(loadContext, model, signature, width, height, resourceClass, transcodeClass, priority, diskCacheStrategy, transformations, transformRequired, scaleOnly, options, memoryCacheable, useUnlimitedPool, imageRequest, executor, key, logTime);
            }
        }
        // A memory hit is delivered at once, outside the lock, and null is returned because no job
        // exists.
        imageRequest.onResourceReady(memoryResource, 5, false);
        return null;
    }

    public final EngineResource removeFromCache(LoadKey key) {
        SizeBoundedCache cache = this.diskCache;
        EngineResource resource;
        Object removed;
        synchronized (cache) {
            // The entry is removed rather than read, so a hit leaves the cache and ends up in the
            // active map instead.
            TypedValue2 entry = (TypedValue2) cache.map.remove(key);
            resource = null;
            if (entry == null) {
                removed = null;
            } else {
                // Keeps size equal to the sum of the remaining entry sizes.
                cache.size -= (long) entry.type;
                removed = entry.value;
            }
        }
        // A cached value that isn't an EngineResource is wrapped in a new one bound to this key
        // and engine.
        Resource cached = (Resource) removed;
        if (cached != null) {
            if (cached instanceof EngineResource) {
                resource = (EngineResource) cached;
            } else {
                resource = new EngineResource(cached, true, true, key, this);
            }
        }
        if (resource != null) {
            // The resource is acquired for this request and registered as active, so later loads
            // of the key find it without touching the cache.
            resource.acquire();
            this.activeResources.activate(key, resource);
        }
        return resource;
    }

    public final EngineResource loadFromMemory(LoadKey key, boolean memoryCacheable, long logTime) {
        // With memoryCacheable false, both the active map and the cache are skipped, so the caller
        // always starts or joins a job.
        if (!memoryCacheable) {
            return null;
        }
        ActiveResourceMap activeResourcesLock = this.activeResources;
        EngineResource active;
        synchronized (activeResourcesLock) {
            TargetWeakReference targetWeakReference = (TargetWeakReference) activeResourcesLock.refs.get(key);
            if (targetWeakReference == null) {
                active = null;
            } else {
                active = (EngineResource) targetWeakReference.get();
                // When the weak reference has been cleared, it is passed to cleanup and the lookup
                // falls through to the cache.
                if (active == null) {
                    activeResourcesLock.cleanup(targetWeakReference);
                }
            }
        }
        if (active != null) {
            active.acquire();
        }
        if (active != null) {
            if (LOGGABLE) {
                int zero = PlayerConstants.ZERO;
                SystemClock.elapsedRealtimeNanos();
                Objects.toString(key);
            }
            return active;
        }
        EngineResource cached = removeFromCache(key);
        if (cached == null) {
            return null;
        }
        if (LOGGABLE) {
            int zero = PlayerConstants.ZERO;
            SystemClock.elapsedRealtimeNanos();
            Objects.toString(key);
        }
        return cached;
    }

    /**
     * A non-null cacheable resource becomes active. The job is removed only if it is still the one
     * registered for the key, so a newer job stored under that key stays.
     */
    public final synchronized void onJobComplete(LoadJob job, LoadKey key, EngineResource resource) {
        if (resource != null) {
            if (resource.isCacheable) {
                this.activeResources.activate(key, resource);
            }
        }
        JobRegistry registry = this.jobs;
        HashMap map = registry.jobs;
        if (job.equals(map.get(key))) {
            map.remove(key);
        }
    }

    public final void onResourceReleased(DigestUpdatable digestUpdatable, EngineResource resource) {
        ActiveResourceMap activeResourcesLock = this.activeResources;
        synchronized (activeResourcesLock) {
            // The weak reference leaves the active map, and its cleanup link is cleared before the
            // reference itself.
            TargetWeakReference targetWeakReference = (TargetWeakReference) activeResourcesLock.refs.remove(digestUpdatable);
            if (targetWeakReference != null) {
                targetWeakReference.cleanup = null;
                targetWeakReference.clear();
            }
        }
        // Cacheable resources return to the size-bounded cache for a later load; the rest go to
        // the resource pool.
        if (resource.isCacheable) {
            this.diskCache.put(digestUpdatable, resource);
        } else {
            this.resourcePool.dispatch(resource, false);
        }
    }

    /**
     * Shuts down the four job executors, then clears the file cache if one exists. Finally it
     * marks the active map stopped and shuts down its monitor executor when that executor is
     * active.
     */
    public final void shutdown() {
        EngineJobFactory factory = this.jobFactory;
        ExecutorUtils.shutdownAndAwait((DelegatingExecutorService) factory.diskCacheExecutor);
        ExecutorUtils.shutdownAndAwait((DelegatingExecutorService) factory.sourceExecutor);
        ExecutorUtils.shutdownAndAwait((DelegatingExecutorService) factory.sourceUnlimitedExecutor);
        ExecutorUtils.shutdownAndAwait((DelegatingExecutorService) factory.animationExecutor);
        DiskCacheSupplier diskCacheSupplier = this.diskCacheProvider;
        synchronized (diskCacheSupplier) {
            if (((FileCache) diskCacheSupplier.diskCache) != null) {
                ((FileCache) diskCacheSupplier.diskCache).clear();
            }
        }
        ActiveResourceMap weakRefs = this.activeResources;
        weakRefs.stopped = true;
        ExecutorService executorService = weakRefs.monitorExecutor;
        if (UiHelper.isActive(executorService)) {
            ExecutorUtils.shutdownAndAwait(executorService);
        }
    }

    public final EncodingResult startJob(LoadContext loadContext, Object model, DigestUpdatable signature, int width, int height, Class resourceClass, Class transcodeClass, Priority priority, DiskCacheStrategy diskCacheStrategy, Map transformations, boolean transformRequired, boolean scaleOnly, Options options, boolean memoryCacheable, boolean useUnlimitedPool, ImageRequest imageRequest, Executor executor, LoadKey key, long logTime) {
        // Called from load with the engine lock held. A job already registered for the key gets
        // this request as another callback instead of a second job being created.
        LoadJob existing = (LoadJob) this.jobs.jobs.get(key);
        if (existing != null) {
            existing.addCallback(imageRequest, executor);
            if (LOGGABLE) {
                int zero = PlayerConstants.ZERO;
                SystemClock.elapsedRealtimeNanos();
                Objects.toString(key);
            }
            return new EncodingResult(this, imageRequest, existing);
        }
        // The job and the decode task come from pools, so the assignments below overwrite whatever
        // an earlier use left in them.
        LoadJob job = (LoadJob) ((EncodingResult) this.jobFactory.pool).acquire();
        synchronized (job) {
            job.key = key;
            job.memoryCacheable = memoryCacheable;
            job.useUnlimitedPool = useUnlimitedPool;
        }
        ResponseHolder responseHolder = this.decodeJobFactory;
        DecodeTask task = (DecodeTask) ((EncodingResult) responseHolder.pool).acquire();
        // Each decode task takes the next sequence number: if nextOrder is 7, this task gets 7 and
        // the counter becomes 8. The update relies on the engine lock held by load.
        int order = responseHolder.nextOrder;
        responseHolder.nextOrder = order + 1;
        DecodeSpec spec = task.spec;
        DiskCacheSupplier diskCacheSupplier = task.diskCacheProvider;
        spec.context = loadContext;
        spec.model = model;
        spec.signature = signature;
        spec.width = width;
        spec.height = height;
        spec.diskCacheStrategy = diskCacheStrategy;
        spec.resourceClass = resourceClass;
        spec.diskCacheProvider = diskCacheSupplier;
        spec.transcodeClass = transcodeClass;
        spec.priority = priority;
        spec.options = options;
        spec.transformations = transformations;
        spec.transformRequired = transformRequired;
        spec.scaleOnly = scaleOnly;
        task.context = loadContext;
        task.signature = signature;
        task.priority = priority;
        task.key = key;
        task.width = width;
        task.height = height;
        task.diskCacheStrategy = diskCacheStrategy;
        task.options = options;
        task.callback = job;
        task.order = order;
        task.runReason = 1;
        task.model = model;
        task.config = loadContext.config;
        task.supplier = (Supplier) options.get(DecodeTask.SUPPLIER_KEY);
        JobRegistry registry = this.jobs;
        registry.getClass();
        // The job is registered before it starts, so a request for the same key arriving while it
        // runs joins it in the branch above, and onJobComplete can find and remove it.
        registry.jobs.put(key, job);
        job.addCallback(imageRequest, executor);
        job.start(task);
        if (LOGGABLE) {
            int zero = PlayerConstants.ZERO;
            SystemClock.elapsedRealtimeNanos();
            Objects.toString(key);
        }
        return new EncodingResult(this, imageRequest, job);
    }
}
