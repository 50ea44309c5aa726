package app.core;

import android.graphics.drawable.Drawable;

/**
 * Where a load delivers its result. width and height are the size to load at when the request
 * sets none; Integer.MIN_VALUE means the image's own size.
 */
public abstract class ImageTarget {
    public int width = Integer.MIN_VALUE;
    public int height = Integer.MIN_VALUE;

    public ImageTarget() {
    }

    public ImageTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The loaded image: a Bitmap for bitmap requests, else a Drawable.
     */
    public abstract void setResource(Object resource);

    /**
     * The load was cleared; the target must stop showing what it was given.
     */
    public abstract void onLoadCleared(Drawable placeHolderDrawable);

    public void onLoadStarted(Drawable placeHolderDrawable) {
    }

    public void onLoadFailed(Drawable errorDrawable) {
    }

    /**
     * What a new load for this target replaces: targets of one view share the view.
     */
    public Object getKey() {
        return this;
    }
}
