/*
 * Image transformation that redraws a bitmap onto a pooled bitmap of the same size, rounding its
 * corners with a fixed pixel radius. update feeds the cache key digest. equals and hashCode also
 * depend only on the radius, so two instances with the same radius are interchangeable as cache
 * keys.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.concurrent.locks.Lock;

public final class RoundedCorners extends BitmapTransformation {

    /**
     * Fixed identifier bytes mixed into the cache key so this transformation's keys differ from
     * those of other transformations.
     */
    public static final byte[] ID = "com.bumptech.glide.load.resource.bitmap.RoundedCorners".getBytes(DigestUpdatable.UTF8);
    public final int radius;

    public RoundedCorners(int radius) {
        // A zero or negative radius is rejected at construction.
        Preconditions.require("roundingRadius must be greater than 0.", radius > 0);
        this.radius = radius;
    }

    @Override
    public final void update(MessageDigest messageDigest) {
        messageDigest.update(ID);
        // The radius is appended as four big-endian bytes, so for example radius 8 adds 00 00 00
        // 08 after the identifier.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }

    @Override
    public final Bitmap transform(BitmapPool bitmapPool, Bitmap bitmap, int width, int height) {
        Paint paint = CropUtils.sharedPaint;
        int roundingRadius = this.radius;
        // Checked again here because transform reads the field directly.
        Preconditions.require("roundingRadius must be greater than 0.", roundingRadius > 0);
        Bitmap.Config config = CropUtils.alphaSafeConfig(bitmap);
        // The source may be a converted copy with an alpha-capable config; it is returned to the
        // pool below when it differs from the input.
        Bitmap source = CropUtils.alphaSafeBitmap(bitmapPool, bitmap);
        Bitmap bitmapOrNull = bitmapPool.getBitmapOrNull(source.getWidth(), source.getHeight(), config);
        bitmapOrNull.setHasAlpha(true);
        // CLAMP tiling with a shader covering the whole target rectangle paints the source pixel
        // for pixel inside the rounded shape.
        BitmapShader bitmapShader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint2 = new Paint();
        paint2.setAntiAlias(true);
        paint2.setShader(bitmapShader);
        RectF rectF = new RectF(0.0f, 0.0f, (float) bitmapOrNull.getWidth(), (float) bitmapOrNull.getHeight());
        // Drawing happens under a shared lock taken from CropUtils, and the finally block releases
        // it even if drawing throws.
        Lock lock = CropUtils.canvasLock;
        lock.lock();
        try {
            Canvas canvas = new Canvas(bitmapOrNull);
            // Clears the reused pooled bitmap to transparent so old pixels do not show outside the
            // rounded corners.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            float f = (float) roundingRadius;
            canvas.drawRoundRect(rectF, f, f, paint2);
            // Detaches the bitmap from the canvas before the lock is released.
            canvas.setBitmap(null);
        } finally {
            lock.unlock();
        }
        if (!source.equals(bitmap)) {
            bitmapPool.releaseBitmap(source);
        }
        return bitmapOrNull;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof RoundedCorners) {
            RoundedCorners other = (RoundedCorners) obj;
            if (this.radius == other.radius) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Combines the radius with a constant so the hash stays consistent with equals, which
        // compares only the radius.
        return BitmapUtils.combineHash(-569625254, BitmapUtils.combineHash(this.radius, 17));
    }
}
