/*
 * Crops a bitmap to a circle for a Glide-style transformation pipeline, and identifies every
 * instance as the same transformation through a fixed ID for cache keys, class-only equality and a
 * constant hash.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.security.MessageDigest;
import java.util.concurrent.locks.Lock;

public final class CircleCrop extends BitmapTransformation {
    public static final byte[] ID = "com.bumptech.glide.load.resource.bitmap.CircleCrop.1".getBytes(DigestUpdatable.UTF8);

    @Override
    public final boolean equals(Object other) {
        return other instanceof CircleCrop;
    }

    @Override
    public final int hashCode() {
        // Constant so every instance, all equal under equals, hashes alike.
        return 1101716364;
    }

    @Override
    public final void update(MessageDigest messageDigest) {
        messageDigest.update(ID);
    }

    @Override
    public final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Paint sharedPaint = CropUtils.sharedPaint;
        // Output is a square whose side is the smaller requested dimension.
        int size = Math.min(outWidth, outHeight);
        float sizeF = size;
        float radius = sizeF / 2.0f;
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Takes the larger ratio so the source covers the whole square, center-cropped. Example: a
        // 200x100 source into 80x120 gives side 80, scale max(0.4, 0.8) = 0.8, a 160x80 image and
        // rect (-40, 0, 120, 80).
        float scale = Math.max(sizeF / width, sizeF / height);
        float scaledWidth = width * scale;
        float scaledHeight = height * scale;
        float left = (sizeF - scaledWidth) / 2.0f;
        float top = (sizeF - scaledHeight) / 2.0f;
        RectF bitmapRect = new RectF(left, top, scaledWidth + left, scaledHeight + top);
        Bitmap alphaSafe = CropUtils.alphaSafeBitmap(pool, toTransform);
        Bitmap bitmap = pool.getBitmapOrNull(size, size, CropUtils.alphaSafeConfig(toTransform));
        // Needed so the pixels left outside the circle stay transparent.
        bitmap.setHasAlpha(true);
        Lock lock = CropUtils.canvasLock;
        // Drawing runs under the shared CropUtils lock, always released in finally even if drawing
        // throws.
        lock.lock();
        try {
            Canvas canvas = new Canvas(bitmap);
            // The circle goes down first; the bitmap is then composited over it with bitmapPaint.
            canvas.drawCircle(radius, radius, radius, CropUtils.circlePaint);
            canvas.drawBitmap(alphaSafe, null, bitmapRect, CropUtils.bitmapPaint);
            canvas.setBitmap(null);
        } finally {
            lock.unlock();
        }
        // Only a converted copy goes back to the pool; the input bitmap belongs to the caller.
        if (!alphaSafe.equals(toTransform)) {
            pool.releaseBitmap(alphaSafe);
        }
        return bitmap;
    }
}
