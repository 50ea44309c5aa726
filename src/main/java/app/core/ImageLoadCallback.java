package app.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Receives an image that a danmaku line shows inline: it goes into the view's image cache under its
 * URL and the view redraws. A URL that fails stays pending, so it is not asked for again.
 */
public final class ImageLoadCallback extends ImageTarget {
    public final DanmakuView view;
    public final String url;

    public ImageLoadCallback(DanmakuView view, String url) {
        this.view = view;
        this.url = url;
    }

    @Override
    public final void setResource(Object resource) {
        this.view.imageCache.put(this.url, (Bitmap) resource);
        this.view.pendingImages.remove(this.url);
        this.view.invalidate();
    }

    @Override
    public final void onLoadCleared(Drawable placeHolderDrawable) {
    }
}
