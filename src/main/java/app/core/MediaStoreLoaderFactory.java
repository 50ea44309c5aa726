package app.core;

import android.content.Context;

/**
 * Loads a media-store Uri (API 29+) as a ParcelFileDescriptor (kind 0) or an InputStream
 * (kind 1).
 */
public final class MediaStoreLoaderFactory {
    public final Context context;
    public final int kind;

    public MediaStoreLoaderFactory(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }
}
