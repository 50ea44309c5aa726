/*
 * Bitmap transformation that only shrinks: a bitmap that already fits the target box is returned
 * as is, and otherwise BitmapResizer.centerInside produces a fitted copy using the pool.
 */
package app.core;

import android.graphics.Bitmap;
import android.util.Log;

import java.security.MessageDigest;

public final class CenterInsideTransform extends BitmapTransformation {
    public static final byte[] ID_BYTES = "com.bumptech.glide.load.resource.bitmap.CenterInside".getBytes(DigestUpdatable.UTF8);

    @Override
    public final void update(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

    @Override
    public final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Both sides must fit: 400x300 into 500x500 is returned unchanged, but 800x300 is resized
        // because its width exceeds 500.
        if (toTransform.getWidth() <= outWidth && toTransform.getHeight() <= outHeight) {
            Log.isLoggable("TransformationUtils", Log.VERBOSE);
            return toTransform;
        }
        Log.isLoggable("TransformationUtils", Log.VERBOSE);
        return BitmapResizer.centerInside(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof CenterInsideTransform;
    }

    @Override
    public final int hashCode() {
        return -670243078;
    }
}
