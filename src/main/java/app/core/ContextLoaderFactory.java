package app.core;

import android.content.Context;

/**
 * The image loader's model loaders that need a Context, told apart by kind: 1, 2 and 3 load a
 * resource id as an AssetFileDescriptor, a Drawable and an InputStream; 5 loads a media-store
 * Uri as a File; 6 and 7 load media-store image and video thumbnails; 8 and 9 load an
 * android.resource Uri as an AssetFileDescriptor and an InputStream.
 */
public final class ContextLoaderFactory {
    public final Context context;
    public final int kind;

    public ContextLoaderFactory(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }
}
