package app.core;

import java.io.File;

/**
 * Cache of files looked up by a key (resolveFile: null when absent); entries are written through a
 * CacheWriter (fetch).
 */
public interface FileCache {
    File resolveFile(DigestUpdatable key);

    void clear();

    void fetch(DigestUpdatable key, CacheWriter writer);
}
