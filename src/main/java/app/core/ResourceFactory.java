package app.core;

import android.content.res.Resources;

/**
 * The image loader's components that need Resources, told apart by kind: 0 transcodes a bitmap
 * into a BitmapDrawable; 2, 3 and 4 load a resource id as an AssetFileDescriptor, an InputStream
 * and a Uri.
 */
public final class ResourceFactory {
    public final Resources resources;
    public final int kind;

    public ResourceFactory(Resources resources, int kind) {
        this.resources = resources;
        this.kind = kind;
    }
}
