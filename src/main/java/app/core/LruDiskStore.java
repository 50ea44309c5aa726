package app.core;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A size-bounded directory of cache entries, each value i of key k in the file "k.i". Entries are
 * kept in least recently used order (read back from the files' times when opened); an edit writes
 * "k.i.tmp" through an editor (ConnectivityMonitor's disk-cache form) and completeEdit publishes
 * or drops it. Past maxSize the least recently used entries are deleted.
 */
public final class LruDiskStore {
    public final File directory;
    public final int valueCount;
    public final long maxSize;
    public long size;
    public final LinkedHashMap entries = new LinkedHashMap(0, 0.75f, true);

    public LruDiskStore(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        // Oldest first, so the access order starts as the files' last use.
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(".tmp")) {
                file.delete();
                continue;
            }
            int dot = name.lastIndexOf('.');
            int index;
            try {
                index = dot > 0 ? Integer.parseInt(name.substring(dot + 1)) : -1;
            } catch (NumberFormatException e) {
                index = -1;
            }
            if (index < 0 || index >= valueCount) {
                continue;
            }
            String key = name.substring(0, dot);
            DiskCacheEntry entry = (DiskCacheEntry) this.entries.get(key);
            if (entry == null) {
                entry = new DiskCacheEntry(this, key);
                this.entries.put(key, entry);
            }
            entry.lengths[index] = file.length();
            this.size += file.length();
        }
        // An entry is readable only when all its values are there.
        for (Iterator it = this.entries.values().iterator(); it.hasNext(); ) {
            DiskCacheEntry entry = (DiskCacheEntry) it.next();
            boolean complete = true;
            for (File clean : entry.cleanFiles) {
                complete &= clean.isFile();
            }
            if (complete) {
                entry.readable = true;
            } else {
                for (int i = 0; i < valueCount; i++) {
                    this.size -= entry.lengths[i];
                    entry.cleanFiles[i].delete();
                }
                it.remove();
            }
        }
        trimToSize();
    }

    /**
     * The files of a readable entry, marked as just used; null when there is none.
     */
    public final synchronized File[] get(String key) {
        DiskCacheEntry entry = (DiskCacheEntry) this.entries.get(key);
        if (entry == null || !entry.readable) {
            return null;
        }
        long now = System.currentTimeMillis();
        for (File file : entry.cleanFiles) {
            if (!file.isFile()) {
                return null;
            }
            file.setLastModified(now);
        }
        return entry.cleanFiles;
    }

    /**
     * An editor of the entry, or null while another edit of it is open.
     */
    public final synchronized ConnectivityMonitor edit(String key) {
        DiskCacheEntry entry = (DiskCacheEntry) this.entries.get(key);
        if (entry == null) {
            entry = new DiskCacheEntry(this, key);
            this.entries.put(key, entry);
        } else if (entry.editor != null) {
            return null;
        }
        ConnectivityMonitor editor = new ConnectivityMonitor(this, entry);
        entry.editor = editor;
        return editor;
    }

    /**
     * Publishes the editor's files when success and every value was written; otherwise deletes
     * them. An entry never published is dropped.
     */
    public static void completeEdit(LruDiskStore store, ConnectivityMonitor editor, boolean success) {
        synchronized (store) {
            DiskCacheEntry entry = (DiskCacheEntry) editor.cacheEntry;
            if (entry.editor != editor) {
                throw new IllegalStateException();
            }
            if (success && !entry.readable) {
                boolean[] written = (boolean[]) editor.writtenFlags;
                for (int i = 0; i < store.valueCount; i++) {
                    if (!written[i] || !entry.dirtyFiles[i].exists()) {
                        success = false;
                    }
                }
            }
            for (int i = 0; i < store.valueCount; i++) {
                File dirty = entry.dirtyFiles[i];
                if (!success) {
                    dirty.delete();
                } else if (dirty.exists()) {
                    File clean = entry.cleanFiles[i];
                    clean.delete();
                    dirty.renameTo(clean);
                    long length = clean.length();
                    store.size += length - entry.lengths[i];
                    entry.lengths[i] = length;
                }
            }
            entry.editor = null;
            if (success) {
                entry.readable = true;
            } else if (!entry.readable) {
                store.entries.remove(entry.key);
            }
            store.trimToSize();
        }
    }

    public final synchronized void remove(String key) {
        DiskCacheEntry entry = (DiskCacheEntry) this.entries.get(key);
        if (entry == null || entry.editor != null) {
            return;
        }
        for (int i = 0; i < this.valueCount; i++) {
            entry.cleanFiles[i].delete();
            this.size -= entry.lengths[i];
            entry.lengths[i] = 0;
        }
        this.entries.remove(key);
    }

    /**
     * Deletes every entry that no edit holds open.
     */
    public final synchronized void clear() {
        for (Object key : new ArrayList(this.entries.keySet())) {
            remove((String) key);
        }
    }

    public final synchronized void trimToSize() {
        Iterator it = this.entries.values().iterator();
        ArrayList oldest = new ArrayList();
        long over = this.size - this.maxSize;
        while (over > 0 && it.hasNext()) {
            DiskCacheEntry entry = (DiskCacheEntry) it.next();
            if (entry.editor == null && entry.readable) {
                oldest.add(entry.key);
                for (long length : entry.lengths) {
                    over -= length;
                }
            }
        }
        for (Object key : oldest) {
            remove((String) key);
        }
    }
}
