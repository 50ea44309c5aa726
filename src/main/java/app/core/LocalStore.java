package app.core;

import android.content.Context;

import java.io.File;

/**
 * Where the image loader keeps its disk cache: a folder in the app's internal cache directory.
 */
public final class LocalStore {
    public final Context context;
    public final int kind;

    public LocalStore(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    public final File getCacheDirectory() {
        File cacheDir = this.context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        return new File(cacheDir, "image_manager_disk_cache");
    }
}
