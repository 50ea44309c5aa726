package app.core;

import android.content.res.AssetManager;
import android.net.Uri;

/**
 * Loads a file:///android_asset/ Uri from the app's assets, as the factory's mode asks: 0 an
 * AssetFileDescriptor, any other mode an InputStream.
 */
public final class AssetLoader implements ResourceDecoder2 {
    public static final String ASSET_PATH_SEGMENT = "android_asset";
    /** "file:///android_asset/".length() */
    public static final int ASSET_PREFIX_LENGTH = 22;

    public final AssetManager assetManager;
    public final AssetLoaderFactory factory;
    public final int kind;

    public AssetLoader(AssetManager assetManager, AssetLoaderFactory factory, int kind) {
        this.assetManager = assetManager;
        this.factory = factory;
        this.kind = kind;
    }

    @Override
    public final boolean canHandle(Object model) {
        Uri uri = (Uri) model;
        return "file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty() && ASSET_PATH_SEGMENT.equals(uri.getPathSegments().get(0));
    }

    @Override
    public final LoadData decode(Object model, int width, int height, Options options) {
        Uri uri = (Uri) model;
        String assetPath = uri.toString().substring(ASSET_PREFIX_LENGTH);
        return new LoadData(new ObjectKey(uri), new AssetFetcher(this.assetManager, assetPath, this.factory.mode));
    }
}
