/*
 * Runs a bitmap-only transformation on any drawable and hands the result back as a drawable
 * resource. buildView takes the bitmap straight from a BitmapDrawable, or else draws the drawable
 * into a bitmap taken from Glide's bitmap pool. It passes that bitmap to the wrapped builder and
 * wraps whatever comes back in a BitmapResource. update, equals and hashCode all go to the wrapped
 * builder, so this wrapper makes the same cache key as that builder.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;

import java.security.MessageDigest;

/**
 * Applies a bitmap transformation to a drawable: the drawable is drawn to a bitmap, transformed and
 * given back as a BitmapDrawable. A drawable with no size is returned as it is unless the
 * transformation is required.
 */
public final class TransformationWrapper implements ViewBuilder {
    public final ViewBuilder wrapped;
    /**
     * Decides what happens when no bitmap size can be found: true throws, false returns the input
     * unchanged.
     */
    public final boolean isRequired;

    public TransformationWrapper(ViewBuilder wrapped, boolean isRequired) {
        this.wrapped = wrapped;
        this.isRequired = isRequired;
    }

    @Override
    public final Resource buildView(Context context, Resource resource, int width, int height) {
        Drawable drawable = (Drawable) resource.get();
        BitmapPool pool = Glide.get(context).bitmapPool;
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // The intrinsic size wins; a drawable with none (a size of -1 or 0) takes the
            // requested size, e.g. intrinsic -1 with a 200x100 request gives a 200x100 bitmap.
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
            if (w <= 0 || h <= 0) {
                if (this.isRequired) {
                    throw new IllegalArgumentException("Unable to convert " + drawable + " to a Bitmap");
                }
                return resource;
            }
            bitmap = pool.getBitmap(w, h, Bitmap.Config.ARGB_8888);
            // The shared CropUtils.canvasLock is held for the whole drawing step.
            CropUtils.canvasLock.lock();
            try {
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, w, h);
                drawable.draw(canvas);
                canvas.setBitmap(null);
            } finally {
                CropUtils.canvasLock.unlock();
            }
        }
        Resource transformed = this.wrapped.buildView(context, BitmapResource.wrap(pool, bitmap), width, height);
        // If the transformation gives back the very bitmap it got from a BitmapDrawable, nothing
        // changed, so the original resource is returned.
        if (transformed.get() == bitmap && drawable instanceof BitmapDrawable) {
            return resource;
        }
        return new BitmapResource(context.getResources(), transformed);
    }

    @Override
    public final void update(MessageDigest messageDigest) {
        this.wrapped.update(messageDigest);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof TransformationWrapper) {
            return this.wrapped.equals(((TransformationWrapper) obj).wrapped);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.wrapped.hashCode();
    }
}
