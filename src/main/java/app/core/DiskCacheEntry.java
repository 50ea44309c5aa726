/*
 * Holds the bookkeeping for one key of an LruDiskStore: a length plus a clean and a temporary file
 * for each of the store's valueCount values, a readable flag and the current editor.
 */
package app.core;

import java.io.File;

public final class DiskCacheEntry {
    public final long[] lengths;
    public final String key;
    public boolean readable;
    public ConnectivityMonitor editor;
    public final File[] cleanFiles;
    public final File[] dirtyFiles;
    public final LruDiskStore cache;

    public DiskCacheEntry(LruDiskStore diskCache, String str) {
        this.cache = diskCache;
        this.key = str;
        int valueCount = diskCache.valueCount;
        File fileValue = diskCache.directory;
        this.lengths = new long[valueCount];
        this.cleanFiles = new File[valueCount];
        this.dirtyFiles = new File[valueCount];
        // The builder is cut back to key plus dot after each index, so key "abc" with valueCount 2
        // gives abc.0, abc.0.tmp, abc.1 and abc.1.tmp in the store directory.
        StringBuilder sb = new StringBuilder(str);
        sb.append('.');
        int length = sb.length();
        for (int i = 0; i < valueCount; i++) {
            sb.append(i);
            this.cleanFiles[i] = new File(fileValue, sb.toString());
            sb.append(".tmp");
            this.dirtyFiles[i] = new File(fileValue, sb.toString());
            sb.setLength(length);
        }
    }

    /**
     * Each length gets a leading space, so lengths {3, 10} give " 3 10".
     */
    public final String joinLengths() {
        StringBuilder sb = new StringBuilder();
        for (long j : this.lengths) {
            sb.append(' ');
            sb.append(j);
        }
        return sb.toString();
    }
}
