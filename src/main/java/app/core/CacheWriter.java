package app.core;

import java.io.File;

/**
 * Writes one cache entry's data into the file the disk cache hands it; false when nothing was
 * written (the entry is then dropped).
 */
public interface CacheWriter {
    boolean write(File file);
}
