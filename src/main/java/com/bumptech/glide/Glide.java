/*
 * Every load goes through load(), which records a Load per target key in a weak map and cancels
 * the load it replaces. A memory-cache hit is handed to the target at once on the calling thread;
 * otherwise the Load runs on a pool of one to four daemon threads. There it fetches bytes from the
 * SHA-256-named disk cache, the network, a file or a content URI, decodes and downsamples them,
 * applies any transformation and caches the bitmap. It then delivers on the caller's executor or
 * the main thread. The singleton, the loads map and diskLock are shared across threads, and get
 * builds a default loader if init has not run first.
 */
package com.bumptech.glide;

import android.content.ComponentCallbacks2;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import app.core.ArrayPool;
import app.core.BaseRequestOptions;
import app.core.BitmapFormat;
import app.core.BitmapOptionKeys;
import app.core.BitmapPool;
import app.core.BitmapResource;
import app.core.BitmapUtils;
import app.core.CacheHandle;
import app.core.DigestUpdatable;
import app.core.DownsampleStrategy;
import app.core.FormatKeys;
import app.core.ImageTarget;
import app.core.LoadKey;
import app.core.LocalStore;
import app.core.PipelineConfig;
import app.core.RequestManager;
import app.core.Resource;
import app.core.TrimmingCache;
import app.core.ViewBuilder;
import app.core.WorkerPool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The image loader. BTApp sets it up once with Glide.init; every with/get afterwards uses that
 * set-up: a memory cache of decoded bitmaps, a disk cache of downloaded data sized by the app's
 * image-cache setting, and background threads that fetch and decode. It trims its memory cache
 * when the system asks the app to.
 */
public final class Glide implements ComponentCallbacks2 {
    /** Disk cache size when the app gives none: 250 MB. */
    public static final long DEFAULT_DISK_CACHE_SIZE = 250L * 1024 * 1024;
    /**
     * Used as both the connect timeout and the read timeout of each remote fetch, so a stalled
     * server fails the load rather than holding a pool thread.
     */
    public static final int TIMEOUT_MS = 2500;

    /**
     * Volatile so the double-checked locking in get sees a fully built loader; init replaces it
     * under the class lock.
     */
    public static volatile Glide glide;

    /**
     * Wraps the application context; it supplies the content resolver, resources and error
     * drawables, and is passed to transformations.
     */
    public final ContextWrapper glideContext;
    /**
     * Receives bitmaps that a transformation replaced and backs the BitmapResource wrappers put in
     * the memory cache; setMemoryCategory scales it.
     */
    public final BitmapPool bitmapPool;
    /** Scratch byte and int arrays the decoders share. */
    public final ArrayPool arrayPool = new ArrayPool();
    /** The experiment switches from the config (none are on unless the app sets them). */
    public final WorkerPool experiments;
    /**
     * Keyed by each Load's cacheKey, holding Resource wrappers of decoded bitmaps; read in load,
     * filled in decode, emptied by clearMemory and trimmed by onTrimMemory.
     */
    public final TrimmingCache memoryCache;
    /**
     * Only its cache directory is used, by fetchRemote.
     */
    public final LocalStore diskCacheStore;
    /**
     * Byte limit that writeToDisk enforces across every file in the cache directory after each
     * write.
     */
    public final long diskCacheSize;
    /**
     * init shuts it down when the loader is replaced.
     */
    public final ExecutorService sourceExecutor;
    /** Last load of each target key (a view, or the target itself), until cleared or replaced. */
    public final WeakHashMap loads = new WeakHashMap();
    /**
     * Held while a cached entry is read and while one is written and the directory trimmed, so a
     * read never overlaps a rename or delete.
     */
    public final Object diskLock = new Object();
    /** The app's default request options (BTApp's RequestOptions), applied to every request. */
    public final BaseRequestOptions defaultRequestOptions;

    /**
     * Each part of config is optional and falls back on its own; a null config gives every
     * default.
     */
    public Glide(Context context, PipelineConfig config) {
        this.glideContext = new ContextWrapper(context);
        // The config's keyFactory field carries the disk cache store and its size.
        CacheHandle cacheHandle = config != null ? config.keyFactory : null;
        if (cacheHandle != null) {
            this.diskCacheStore = cacheHandle.store;
            // CacheHandle's second value is the disk cache size in bytes.
            this.diskCacheSize = cacheHandle.expiryTime;
        } else {
            this.diskCacheStore = new LocalStore(context, 4);
            this.diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
        }
        // A fresh WorkerPool has an empty entries map, so no experiment is on.
        this.experiments = config != null ? config.maxThreads : new WorkerPool(1);
        // Without a config there are no default options, and callers get none applied.
        this.defaultRequestOptions = config != null ? config.factory.build() : null;
        BitmapPool pool = config != null ? config.decoders : null;
        this.bitmapPool = pool != null ? pool : new UnpooledBitmaps();
        // The fallback size is at least 1; a 512 MiB maximum heap gives 67108864, an eighth of it.
        TrimmingCache cache = config != null ? config.encoders : null;
        // Without one from the app, an eighth of the heap holds decoded images.
        this.memoryCache = cache != null ? cache : new TrimmingCache(Math.max(Runtime.getRuntime().maxMemory() / 8, 1));
        // Clamped to 1 to 4: eight cores give 4 threads, two cores give 2.
        int threads = Math.max(1, Math.min(4, Runtime.getRuntime().availableProcessors()));
        this.sourceExecutor = Executors.newFixedThreadPool(threads, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "glide-source");
                // Daemon threads keep no pending fetch from holding the process open.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Replaces any loader built before with one made from config.
     */
    public static void init(Context context, PipelineConfig config) {
        // The application context is preferred so the loader outlives any activity; the given
        // context is used when it returns none.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (Glide.class) {
            // The old loader stops getting trim callbacks, and shutdownNow interrupts its running
            // loads and drops queued ones.
            if (glide != null) {
                appContext.unregisterComponentCallbacks(glide);
                glide.sourceExecutor.shutdownNow();
            }
            // The new loader starts with an empty memory cache and loads map; loads recorded by
            // the old one can no longer be cleared through this one.
            glide = new Glide(appContext, config);
            appContext.registerComponentCallbacks(glide);
        }
    }

    /**
     * The loader; built with default sizes if nothing called init yet.
     */
    public static Glide get(Context context) {
        // Unlocked check first so the common path costs one volatile read; the second check inside
        // the lock stops two threads both building a loader.
        if (glide == null) {
            synchronized (Glide.class) {
                if (glide == null) {
                    Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                    glide = new Glide(appContext, null);
                    appContext.registerComponentCallbacks(glide);
                }
            }
        }
        return glide;
    }

    public static RequestManager with(Context context) {
        // A new RequestManager is made on each call, but all of them share the one loader.
        return new RequestManager(get(context), context);
    }

    public static RequestManager with(View view) {
        // Uses the view's context, which get turns into its application context.
        return with(view.getContext());
    }

    /** The memory category: 1 low, 2 normal (the start), 3 high. */
    public int memoryCategory = 2;

    /**
     * Sizes the memory cache and the bitmap pool for the category: 1 low (half their sizes), 2
     * normal, 3 high (one and a half times). Returns the previous category.
     */
    public final int setMemoryCategory(int category) {
        // Category 1 gives 0.5 and 3 gives 1.5; any other value gives 1.0 yet is still stored as
        // the category.
        float multiplier = category == 1 ? 0.5f : category == 3 ? 1.5f : 1.0f;
        this.memoryCache.setSizeMultiplier(multiplier);
        this.bitmapPool.setMultiplier(multiplier);
        int previous = this.memoryCategory;
        this.memoryCategory = category;
        return previous;
    }

    /**
     * Empties the memory cache.
     */
    public final void clearMemory() {
        // A target size of 0 drops every entry.
        this.memoryCache.trimToSize(0L);
    }

    @Override
    public final void onTrimMemory(int level) {
        // The system's trim level is passed on unchanged; the cache decides how much to drop.
        this.memoryCache.trimToLevel(level);
    }

    @Override
    public final void onLowMemory() {
        clearMemory();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Starts a load of model into target, replacing the target's earlier load. Served from the
     * memory cache when it holds the same image at the same size and transformation.
     */
    public final void load(Object model, Class transcodeClass, BaseRequestOptions options, ImageTarget target, Executor executor) {
        // The key is what clear looks up later, so a view reused for a new image cancels its old
        // load.
        Object targetKey = target.getKey();
        // Built before the null-model check so the map entry exists for clear; a null model gets
        // "" in its cache key.
        Load load = new Load(this, model, transcodeClass, options, target, executor);
        Load previous;
        synchronized (this.loads) {
            previous = (Load) this.loads.put(targetKey, load);
        }
        // Setting the flag makes a queued Load skip its run and a running one drop its delivery;
        // its fetch and decode still finish.
        if (previous != null) {
            previous.cancelled = true;
        }
        // Fails at once on the calling thread with the error drawable, without starting the
        // placeholder or touching the pool.
        if (model == null) {
            Drawable error = load.errorDrawable();
            load.release();
            target.onLoadFailed(error);
            return;
        }
        if (options.isCacheable) {
            // The key includes size and transformations, so the same URL at another size or crop
            // misses.
            Resource entry = (Resource) this.memoryCache.get(load.cacheKey);
            Bitmap cached = entry != null ? (Bitmap) entry.get() : null;
            // Recycled bitmaps are skipped because UnpooledBitmaps recycles released ones while
            // the cache may still hold them.
            if (cached != null && !cached.isRecycled()) {
                Object resource = load.transcode(cached);
                // The load stays in the map after release, keeping its placeholder, so a later
                // clear still reaches the target.
                load.release();
                target.setResource(resource);
                return;
            }
        }
        // Shown before queueing so the target has something while the pool works.
        target.onLoadStarted(options.placeholderDrawable);
        this.sourceExecutor.execute(load);
    }

    /**
     * Cancels the load of a target, or of a view's target, and tells the target to let go of what
     * it was given. A view that never had a load keeps its image.
     */
    public final void clear(Object target) {
        // A view passed directly must be the same object its target returned from getKey, or
        // nothing is found.
        Object key = target instanceof ImageTarget ? ((ImageTarget) target).getKey() : target;
        Load load;
        synchronized (this.loads) {
            load = (Load) this.loads.remove(key);
        }
        // Returning before any callback is what leaves a never-loaded view's image alone.
        if (load == null) {
            return;
        }
        load.cancelled = true;
        // When a view is passed, the stored load's target is used; after delivery release has
        // nulled it, so the placeholder is set on the ImageView directly.
        ImageTarget loadTarget = target instanceof ImageTarget ? (ImageTarget) target : load.target;
        if (loadTarget != null) {
            loadTarget.onLoadCleared(load.placeholder);
        } else if (key instanceof ImageView) {
            ((ImageView) key).setImageDrawable(load.placeholder);
        }
    }

    /**
     * The bytes of the model: from the disk cache or the network for http(s) URLs, from the file
     * or the content resolver for local ones.
     */
    public final byte[] fetch(Object model, boolean cacheRemoteData) throws IOException {
        if (model instanceof byte[]) {
            // Handed back as is, so the caller's array becomes the decoder's input.
            return (byte[]) model;
        }
        if (model instanceof File) {
            return readFully(new FileInputStream((File) model));
        }
        Uri uri;
        if (model instanceof Uri) {
            uri = (Uri) model;
        } else if (model instanceof String) {
            String url = (String) model;
            // A protocol-relative URL gets the https scheme before parsing.
            if (url.startsWith("//")) {
                url = "https:" + url;
            }
            // A string with no scheme separator is read as a local file path.
            if (!url.contains("://")) {
                return readFully(new FileInputStream(url));
            }
            uri = Uri.parse(url);
        } else {
            // Run catches this and delivers the error drawable.
            throw new IOException("No loader for model of " + model.getClass());
        }
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return fetchRemote(uri.toString(), cacheRemoteData);
        }
        // A file URI with a path is read directly; content and other schemes go through the
        // resolver.
        if ("file".equalsIgnoreCase(scheme) && uri.getPath() != null) {
            return readFully(new FileInputStream(uri.getPath()));
        }
        ContentResolver resolver = this.glideContext.getContentResolver();
        InputStream stream = resolver.openInputStream(uri);
        // openInputStream can return null instead of throwing, which is turned into a failure
        // here.
        if (stream == null) {
            throw new IOException("Failed to open uri: " + uri);
        }
        return readFully(stream);
    }

    public final byte[] fetchRemote(String url, boolean cacheRemoteData) throws IOException {
        File dir = this.diskCacheStore.getCacheDirectory();
        // Disk caching applies only when the store has a directory and the request's strategy
        // caches remote data; the entry is the URL's hash plus ".0".
        File cached = dir != null && cacheRemoteData ? new File(dir, diskKey(url) + ".0") : null;
        if (cached != null) {
            synchronized (this.diskLock) {
                if (cached.isFile()) {
                    // Touched so the least recently used entries are the ones trimmed.
                    cached.setLastModified(System.currentTimeMillis());
                    return readFully(new FileInputStream(cached));
                }
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        // The platform HTTP cache is turned off since this disk cache does the caching.
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setInstanceFollowRedirects(true);
        byte[] data;
        try {
            int code = connection.getResponseCode();
            // Only 2xx passes: 304 gives 3 and fails, while 204 passes with an empty body that
            // decode then rejects.
            if (code / 100 != 2) {
                throw new IOException("Http request failed with status code: " + code + ", url: " + url);
            }
            data = readFully(connection.getInputStream());
        } finally {
            // Runs on failure too, so a bad status or read error releases the connection.
            connection.disconnect();
        }
        // Written only after the whole body was read; a write failure inside writeToDisk is logged
        // and the data is still returned.
        if (cached != null) {
            writeToDisk(dir, cached, data);
        }
        return data;
    }

    /**
     * Writes the entry through a temporary file, then drops the oldest entries until the cache
     * fits its size.
     */
    public final void writeToDisk(File dir, File entry, byte[] data) {
        synchronized (this.diskLock) {
            try {
                // If the directory cannot be made, the entry is silently not cached.
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    return;
                }
                // Writing to a side file then renaming means a reader under diskLock sees a whole
                // entry or none.
                File tmp = new File(dir, entry.getName() + ".tmp");
                OutputStream out = new FileOutputStream(tmp);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
                if (!tmp.renameTo(entry)) {
                    tmp.delete();
                    return;
                }
            } catch (IOException e) {
                if (Log.isLoggable("Glide", Log.WARN)) {
                    Log.w("Glide", "Unable to write to disk cache", e);
                }
                return;
            }
            // The total counts every file in the directory, including leftover temporary files.
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            long total = 0;
            for (File file : files) {
                total += file.length();
            }
            if (total <= this.diskCacheSize) {
                return;
            }
            // Oldest last-modified first, so entries not touched by a recent hit go first; the new
            // entry is newest and goes last.
            Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
            for (File file : files) {
                // With a 100-byte limit and files of 40 (oldest), 30 and 50 bytes, the 40 goes,
                // leaving 80; a lone 150-byte entry would be deleted too.
                if (total <= this.diskCacheSize) {
                    break;
                }
                long length = file.length();
                // A file that fails to delete leaves the total unchanged and the loop tries the
                // next one.
                if (file.delete()) {
                    total -= length;
                }
            }
        }
    }

    public static String diskKey(String url) {
        try {
            // SHA-256 is a required MessageDigest algorithm, so the catch only wraps the checked
            // exception.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(url.getBytes(DigestUpdatable.CHARSET));
            return BitmapUtils.toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads 16 KiB at a time until end of stream with no size limit, and closes the stream even
     * when a read fails.
     */
    public static byte[] readFully(InputStream stream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            stream.close();
        }
    }

    /**
     * One load: fetch, decode at the requested size, transform, cache, deliver.
     */
    public static final class Load implements Runnable {
        public final Glide glide;
        public final Object model;
        public final Class transcodeClass;
        /**
         * Kept apart from options because release nulls options, while clear still needs the
         * placeholder afterwards.
         */
        public final Drawable placeholder;
        /**
         * Null means deliver on the main thread.
         */
        public final Executor executor;
        // Let go once the load has delivered, so a finished load kept for clear holds no view.
        public volatile BaseRequestOptions options;
        public volatile ImageTarget target;
        /**
         * The option's size wins over the target's; -1 marks no override.
         */
        public final int width;
        public final int height;
        public final ViewBuilder transformation;
        /**
         * Identifies this image at this size, signature, transformations and classes, for both the
         * cache lookup in load and the put in decode.
         */
        public final LoadKey cacheKey;
        /**
         * Volatile because load and clear set it on the caller's thread while the pool and the
         * delivery thread read it.
         */
        public volatile boolean cancelled;

        public Load(Glide glide, Object model, Class transcodeClass, BaseRequestOptions options, ImageTarget target, Executor executor) {
            this.glide = glide;
            this.model = model;
            this.transcodeClass = transcodeClass;
            this.options = options;
            this.target = target;
            this.placeholder = options.placeholderDrawable;
            this.executor = executor;
            this.width = options.overrideWidth != -1 ? options.overrideWidth : target.width;
            this.height = options.overrideHeight != -1 ? options.overrideHeight : target.height;
            // Only a Bitmap transformation is applied; null means the decoded bitmap is used
            // unchanged.
            this.transformation = (ViewBuilder) options.transformations.get(Bitmap.class);
            this.cacheKey = new LoadKey(model != null ? model : "", options.signature, this.width, this.height, options.transformations,
                    options.resourceClass, transcodeClass, options.options);
        }

        @Override
        public final void run() {
            // A load cancelled before it starts delivers nothing, not even the error drawable.
            if (this.cancelled) {
                return;
            }
            Object result;
            // Read once so the whole run sees one value even if the field is cleared elsewhere.
            BaseRequestOptions options = this.options;
            try {
                byte[] data = this.glide.fetch(this.model, options.diskCacheStrategy.cacheRemoteData);
                result = decode(data, options);
            } catch (Exception | OutOfMemoryError e) {
                if (Log.isLoggable("Glide", Log.WARN)) {
                    Log.w("Glide", "Load failed for " + this.model, e);
                }
                deliver(null);
                return;
            }
            deliver(result);
        }

        /**
         * A GIF becomes an animated drawable unless the request wants a bitmap, a transformation or
         * no animation; anything else is decoded to a bitmap, downsampled to the size.
         */
        public final Object decode(byte[] data, BaseRequestOptions options) throws IOException {
            // The first three bytes spell GIF; six bytes are the length of the full GIF signature.
            boolean isGif = data.length >= 6 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F';
            boolean animate = isGif && !Bitmap.class.equals(this.transcodeClass) && !Bitmap.class.equals(options.resourceClass)
                    && this.transformation == null && !Boolean.TRUE.equals(options.options.get(FormatKeys.disableAnimation));
            // ImageDecoder needs API 28; older releases and failures fall through to a still first
            // frame.
            if (animate && Build.VERSION.SDK_INT >= 28) {
                try {
                    Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(data)));
                    // A single-frame GIF does not yield an animated drawable and is decoded again
                    // below as a bitmap; animated results skip the memory cache.
                    if (drawable instanceof AnimatedImageDrawable) {
                        return drawable;
                    }
                } catch (Exception e) {
                    // Decoded below as its first frame.
                }
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Only the header is read, so the dimensions come without allocating pixels.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            int sourceWidth = bounds.outWidth;
            int sourceHeight = bounds.outHeight;
            // A header BitmapFactory cannot read gives 0 or -1 sizes and fails the load.
            if (sourceWidth <= 0 || sourceHeight <= 0) {
                throw new IOException("Cannot decode image of " + data.length + " bytes from " + this.model);
            }
            // A target without a known size asks for the source size.
            int requestedWidth = this.width > 0 ? this.width : sourceWidth;
            int requestedHeight = this.height > 0 ? this.height : sourceHeight;
            DownsampleStrategy strategy = (DownsampleStrategy) options.options.get(DownsampleStrategy.OPTION);
            // The options must hold a DownsampleStrategy; a missing one throws here and the load
            // fails.
            float scale = strategy.calculateScaleFactor(sourceWidth, sourceHeight, requestedWidth, requestedHeight);
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            // PREFER_RGB_565 decodes images without alpha (JPEG, opaque PNG, lossy WebP) in half the memory.
            if (options.options.get(BitmapOptionKeys.bitmapFormat) == BitmapFormat.PREFER_RGB_565 && isOpaque(data)) {
                decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            }
            if (scale < 1.0f) {
                // Sampling is by powers of two at most 1/scale: 4000x3000 at 0.3 gives 1/0.3 =
                // 3.33, cut to 3, whose highest bit is 2, so it decodes at 2000x1500.
                decodeOptions.inSampleSize = Math.max(1, Integer.highestOneBit((int) (1.0f / scale)));
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
            if (bitmap == null) {
                throw new IOException("Cannot decode image from " + this.model);
            }
            // Continuing that example, the exact size is round(4000*0.3) by round(3000*0.3),
            // 1200x900, never below 1.
            int targetWidth = Math.max(1, Math.round(sourceWidth * scale));
            int targetHeight = Math.max(1, Math.round(sourceHeight * scale));
            if (scale > 0.0f && (bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight)) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
                // The unscaled bitmap is recycled only when a new one was made, as
                // createScaledBitmap can return its input.
                if (scaled != bitmap) {
                    bitmap.recycle();
                    bitmap = scaled;
                }
            }
            if (this.transformation != null) {
                Resource source = BitmapResource.wrap(this.glide.bitmapPool, bitmap);
                Bitmap transformed = (Bitmap) this.transformation.buildView(this.glide.glideContext, source, this.width, this.height).get();
                // A replaced bitmap goes back to the pool, which UnpooledBitmaps recycles.
                if (transformed != bitmap) {
                    this.glide.bitmapPool.releaseBitmap(bitmap);
                    bitmap = transformed;
                }
            }
            if (options.isCacheable) {
                // The transformed bitmap is what gets cached, matching the transformations in
                // cacheKey.
                this.glide.memoryCache.put(this.cacheKey, BitmapResource.wrap(this.glide.bitmapPool, bitmap));
            }
            return bitmap;
        }

        /** From the header: JPEG, a PNG of colour type 0 or 2, or a simple lossy WebP ("VP8 "). */
        public static boolean isOpaque(byte[] data) {
            if (data.length > 25 && data[0] == (byte) 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
                // Offset 25 is the IHDR colour type; 0 is grayscale and 2 truecolour, both without
                // an alpha channel.
                return data[25] == 0 || data[25] == 2;
            }
            if (data.length > 15 && data[8] == 'W' && data[9] == 'E' && data[10] == 'B' && data[11] == 'P') {
                // Bytes 8 to 11 spell WEBP in the RIFF header; "VP8 " is the simple lossy form,
                // while lossless and extended forms count as having alpha.
                return data[12] == 'V' && data[13] == 'P' && data[14] == '8' && data[15] == ' ';
            }
            // FF D8 starts every JPEG, which has no alpha.
            return data.length > 1 && data[0] == (byte) 0xFF && data[1] == (byte) 0xD8;
        }

        public final Object transcode(Object result) {
            // Gives a drawable unless the caller asked for a Bitmap; an animated drawable passes
            // through unchanged.
            if (result instanceof Bitmap && !Bitmap.class.equals(this.transcodeClass)) {
                return new BitmapDrawable(this.glide.glideContext.getResources(), (Bitmap) result);
            }
            return result;
        }

        public final Drawable errorDrawable() {
            // Falls back from the error drawable to its resource id and then to the placeholder;
            // it must run before release, which clears options.
            BaseRequestOptions options = this.options;
            if (options.errorDrawable != null) {
                return options.errorDrawable;
            }
            if (options.errorId != 0) {
                return this.glide.glideContext.getDrawable(options.errorId);
            }
            return this.placeholder;
        }

        public final void release() {
            // Dropping both lets a finished load kept in the map hold neither options nor a view.
            this.options = null;
            this.target = null;
        }

        /**
         * On the executor (the main thread when none): the result, or the error drawable when it
         * is null. Nothing reaches a target whose load was cancelled or replaced.
         */
        public final void deliver(final Object result) {
            Runnable delivery = new Runnable() {
                @Override
                public void run() {
                    ImageTarget target = Load.this.target;
                    // Cancelled covers replacement and clear; a null target means the load was
                    // already released.
                    if (Load.this.cancelled || target == null) {
                        return;
                    }
                    // Worked out before release, since errorDrawable reads the options release
                    // clears.
                    Drawable error = result == null ? errorDrawable() : null;
                    Object resource = result == null ? null : transcode(result);
                    release();
                    if (result == null) {
                        target.onLoadFailed(error);
                    } else {
                        target.setResource(resource);
                    }
                }
            };
            if (this.executor != null) {
                this.executor.execute(delivery);
            } else {
                BitmapUtils.mainHandler().post(delivery);
            }
        }
    }

    /**
     * The bitmap pool when the app configures none: new bitmaps each time, released ones recycled.
     */
    public static final class UnpooledBitmaps implements BitmapPool {
        @Override
        public void clear() {
        }

        @Override
        public Bitmap getBitmap(int width, int height, Bitmap.Config config) {
            // A null config means ARGB_8888.
            return Bitmap.createBitmap(width, height, config != null ? config : Bitmap.Config.ARGB_8888);
        }

        @Override
        public Bitmap getBitmapOrNull(int width, int height, Bitmap.Config config) {
            return getBitmap(width, height, config);
        }

        @Override
        public void releaseBitmap(Bitmap bitmap) {
            // The bitmap is unusable afterwards, which is why load checks isRecycled on
            // memory-cache hits.
            bitmap.recycle();
        }

        @Override
        public void setMultiplier(float f) {
        }

        @Override
        public void trimToSize(int size) {
        }
    }
}
