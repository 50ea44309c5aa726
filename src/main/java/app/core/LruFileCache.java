package app.core;

import android.util.Log;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The loader's disk cache over an LruDiskStore of one file per key; a key is stored under the
 * hex SHA-256 of its digest bytes. A failed write leaves no entry.
 */
public final class LruFileCache implements FileCache {
    public final File directory;
    public final long maxSize;
    public LruDiskStore store;

    public LruFileCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    public final synchronized LruDiskStore getStore() {
        if (this.store == null) {
            this.store = new LruDiskStore(this.directory, 1, this.maxSize);
        }
        return this.store;
    }

    public static String safeKey(DigestUpdatable key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            key.update(digest);
            return BitmapUtils.toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final File resolveFile(DigestUpdatable key) {
        File[] files = getStore().get(safeKey(key));
        return files != null ? files[0] : null;
    }

    @Override
    public final void clear() {
        getStore().clear();
    }

    /**
     * Writes the entry unless another write of it is open or it is already there.
     */
    @Override
    public final void fetch(DigestUpdatable key, CacheWriter writer) {
        String safeKey = safeKey(key);
        LruDiskStore store = getStore();
        if (store.get(safeKey) != null) {
            return;
        }
        ConnectivityMonitor editor = store.edit(safeKey);
        if (editor == null) {
            return;
        }
        boolean written = false;
        try {
            written = writer.write(editor.getFile());
        } catch (RuntimeException e) {
            if (Log.isLoggable("DiskLruCacheWrapper", Log.WARN)) {
                Log.w("DiskLruCacheWrapper", "Unable to put to disk cache", e);
            }
        } finally {
            LruDiskStore.completeEdit(store, editor, written);
        }
    }
}
