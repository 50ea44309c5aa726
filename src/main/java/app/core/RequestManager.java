package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;

/**
 * Starts and clears image loads for a context; every manager works on the one loader that
 * Glide.init set up, so they share its caches.
 */
public final class RequestManager {
    public final Glide glide;
    public final Context context;

    public RequestManager(Glide glide, Context context) {
        this.glide = glide;
        this.context = context;
    }

    /**
     * A request that delivers the given class: Bitmap, or Drawable (which may be an animated GIF).
     */
    public final ImageRequest2 asType(Class transcodeClass) {
        ImageRequest2 request = new ImageRequest2(this.glide, this, transcodeClass);
        return this.glide.defaultRequestOptions != null ? request.apply(this.glide.defaultRequestOptions) : request;
    }

    public final ImageRequest2 asBitmap() {
        return asType(Bitmap.class);
    }

    /**
     * The model is a URL string, a file path, a File, a Uri (content, file, android.resource,
     * http/https) or bytes.
     */
    public final ImageRequest2 load(Object model) {
        return asType(Drawable.class).load(model);
    }

    public final ImageRequest2 loadUri(Uri uri) {
        return load(uri);
    }

    /**
     * Cancels the load of a target or view and takes back what it showed.
     */
    public final void clear(Object target) {
        this.glide.clear(target);
    }

    /**
     * Starts the loads that wait for this manager (ScheduledTask kind 13 runs it on the main
     * thread). This loader starts each load when into is called and never pauses one, so none
     * waits here.
     */
    public final void flushRequests() {
    }
}
