package app.core;

import android.graphics.drawable.Drawable;

/**
 * Loads an image only to have it in the caches: once it has arrived the load is cleared, which
 * leaves the image in the memory cache for the view that shows it next.
 */
public final class PrefetchTarget extends ImageTarget {
    public final RequestManager requestManager;

    public PrefetchTarget(RequestManager requestManager, int width, int height) {
        super(width, height);
        this.requestManager = requestManager;
    }

    @Override
    public final void setResource(Object resource) {
        // Cleared after this delivery returns, on the main thread.
        BitmapUtils.mainHandler().post(new Runnable() {
            @Override
            public void run() {
                PrefetchTarget.this.requestManager.clear(PrefetchTarget.this);
            }
        });
    }

    @Override
    public final void onLoadCleared(Drawable placeHolderDrawable) {
    }
}
