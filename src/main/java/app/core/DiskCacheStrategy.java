package app.core;

/**
 * Whether a request keeps the data it fetched in the disk cache. DEFAULT keeps what came from the
 * network (local files and content URIs are read again instead); NONE keeps nothing.
 */
public final class DiskCacheStrategy {
    public static final DiskCacheStrategy DEFAULT = new DiskCacheStrategy(true);
    public static final DiskCacheStrategy NONE = new DiskCacheStrategy(false);

    public final boolean cacheRemoteData;

    public DiskCacheStrategy(boolean cacheRemoteData) {
        this.cacheRemoteData = cacheRemoteData;
    }
}
