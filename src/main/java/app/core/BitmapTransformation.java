package app.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;

/**
 * A transformation of decoded bitmaps (center crop, circle crop, rounded corners). A size of
 * Integer.MIN_VALUE means the bitmap's own size on that side.
 */
public abstract class BitmapTransformation implements ViewBuilder {

    public abstract Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight);

    /**
     * Applies transform at the given size; the source goes back to the pool when the result is a
     * new bitmap.
     */
    public final Bitmap apply(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = outWidth == Integer.MIN_VALUE ? toTransform.getWidth() : outWidth;
        int height = outHeight == Integer.MIN_VALUE ? toTransform.getHeight() : outHeight;
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth + " or height: " + outHeight + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }
        return transform(pool, toTransform, width, height);
    }

    @Override
    public final Resource buildView(Context context, Resource resource, int outWidth, int outHeight) {
        BitmapPool pool = Glide.get(context).bitmapPool;
        Bitmap toTransform = (Bitmap) resource.get();
        Bitmap transformed = apply(pool, toTransform, outWidth, outHeight);
        if (toTransform.equals(transformed)) {
            return resource;
        }
        return BitmapResource.wrap(pool, transformed);
    }
}
