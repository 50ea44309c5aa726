package app.core;

import java.io.File;

/**
 * Cache of files looked up by CacheKey; entries are written through a CacheWriter.
 */
public interface FileCache {
    File get(CacheKey key);

    void clear();

    void put(CacheKey key, CacheWriter writer);
}
