/*
 * Displays load results in one ImageView, and ties the load to the view through getKey, so a new
 * load for the same view replaces the old one. Placeholders, errors and clears all go through
 * setDrawable, which stops any animation that is being replaced.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows loads in an ImageView. kind 0 takes bitmaps, kind 1 drawables. Without a size of its own
 * the request loads at the view's laid-out size, or the image's size before layout.
 */
public class ImageTarget3 extends ImageTarget {
    public final ImageView view;
    public final int kind;

    public ImageTarget3(ImageView view, int kind) {
        this.view = view;
        this.kind = kind;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view with no width yet but layout params of 300 gives 300; with WRAP_CONTENT, which is
        // negative, the image's own size is used.
        int w = view.getWidth() > 0 ? view.getWidth() : params != null && params.width > 0 ? params.width : Integer.MIN_VALUE;
        int h = view.getHeight() > 0 ? view.getHeight() : params != null && params.height > 0 ? params.height : Integer.MIN_VALUE;
        this.width = w;
        this.height = h;
    }

    public void setDrawable(Drawable drawable) {
        Drawable old = this.view.getDrawable();
        // Stopping the outgoing animation keeps a replaced GIF from running on; the same drawable
        // set again is left running.
        if (old instanceof Animatable && old != drawable) {
            ((Animatable) old).stop();
        }
        this.view.setImageDrawable(drawable);
    }

    @Override
    public void setResource(Object resource) {
        if (this.kind == 0 && resource instanceof Bitmap) {
            this.view.setImageBitmap((Bitmap) resource);
            return;
        }
        Drawable drawable = (Drawable) resource;
        setDrawable(drawable);
        // The animation starts only after the drawable is in the view.
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    @Override
    public void onLoadStarted(Drawable placeHolderDrawable) {
        setDrawable(placeHolderDrawable);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        setDrawable(errorDrawable);
    }

    @Override
    public void onLoadCleared(Drawable placeHolderDrawable) {
        setDrawable(placeHolderDrawable);
    }

    @Override
    public final Object getKey() {
        return this.view;
    }
}
