/*
 * Loader factory for Uri models that wraps each request in a UriFetcher along with both inner
 * loaders, the size, the options and the data class.
 */
package app.core;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

public final class UriLoaderFactory implements ResourceDecoder2 {
    public final Context context;
    public final ResourceDecoder2 uriLoader;
    public final ResourceDecoder2 fileLoader;
    public final Class dataClass;

    public UriLoaderFactory(Context context, ResourceDecoder2 uriLoader, ResourceDecoder2 fileLoader, Class dataClass) {
        // Keeps the application context, so the factory holds no reference to a passed Activity.
        this.context = context.getApplicationContext();
        this.uriLoader = uriLoader;
        this.fileLoader = fileLoader;
        this.dataClass = dataClass;
    }

    @Override
    public final boolean canHandle(Object model) {
        Uri uri = (Uri) model;
        // Accepts only API level 29 and later, and only Uris that UriChecks reports as supported.
        return Build.VERSION.SDK_INT >= 29 && UriChecks.isSupported(uri);
    }

    @Override
    public final LoadData decode(Object model, int width, int height, Options options) {
        Uri uri = (Uri) model;
        // The cache key is the Uri itself wrapped in an ObjectKey.
        return new LoadData(new ObjectKey(uri), new UriFetcher(this.context, this.uriLoader, this.fileLoader, uri, width, height, options, this.dataClass));
    }
}
