/*
 * Creates a value on first request and then keeps returning it, using double-checked locking on
 * one volatile field shared by both getters. get() asks the factory as a ValueProvider, while
 * getDiskCache() treats it as a CacheHandle and builds an LruFileCache in an
 * image_manager_disk_cache folder under the app cache directory, with a SubtitleCodecFactory as
 * the fallback. Whichever getter fills the field first decides what the other returns.
 */
package app.core;

import java.io.File;

public final class DiskCacheSupplier implements ValueProvider {
    public final Object factory;
    /**
     * volatile lets the unlocked first check see a value fully assigned by another thread.
     */
    public volatile Object diskCache;

    public DiskCacheSupplier(Object obj) {
        this.factory = obj;
    }

    @Override // app.core.ValueProvider
    public Object get() {
        if (this.diskCache == null) {
            synchronized (this) {
                if (this.diskCache == null) {
                    Object obj = ((ValueProvider) this.factory).get();
                    Preconditions.checkNotNull("Argument must not be null", obj);
                    this.diskCache = obj;
                }
            }
        }
        return this.diskCache;
    }

    public FileCache getDiskCache() {
        if (this.diskCache == null) {
            synchronized (this) {
                if (this.diskCache == null) {
                    CacheHandle handle = (CacheHandle) this.factory;
                    LocalStore store = handle.store;
                    FileCache fileCacheLruDirectory = null;

                    File fileValue = store.context.getCacheDir();
                    if (fileValue == null) {
                        fileValue = null;
                    } else {
                        fileValue = new File(fileValue, "image_manager_disk_cache");
                    }
                    // The cache is built only if the folder exists or mkdirs creates it; otherwise
                    // the field stays null and the fallback below fills it.
                    if (fileValue != null && (fileValue.isDirectory() || fileValue.mkdirs())) {
                        fileCacheLruDirectory = new LruFileCache(fileValue, handle.expiryTime);
                    }
                    this.diskCache = fileCacheLruDirectory;
                }
                if (this.diskCache == null) {
                    this.diskCache = new SubtitleCodecFactory(17);
                }
            }
        }
        return (FileCache) this.diskCache;
    }
}
