package app.core;

import android.net.Uri;

/**
 * Loads a file, android.resource or content Uri through the content resolver, as the factory's
 * variant asks: 0 an AssetFileDescriptor, 1 a ParcelFileDescriptor, any other an InputStream.
 */
public final class ContentResolverLoader implements ResourceDecoder2 {
    public final ContentResolverLoaderFactory factory;

    public ContentResolverLoader(ContentResolverLoaderFactory factory) {
        this.factory = factory;
    }

    @Override
    public final boolean canHandle(Object model) {
        String scheme = ((Uri) model).getScheme();
        return "file".equals(scheme) || "android.resource".equals(scheme) || "content".equals(scheme);
    }

    @Override
    public final LoadData decode(Object model, int width, int height, Options options) {
        Uri uri = (Uri) model;
        ContentResolverLoaderFactory factory = this.factory;
        return new LoadData(new ObjectKey(uri), new ContentUriFetcher(factory.resolver, uri, factory.cacheEnabled, factory.variant));
    }
}
