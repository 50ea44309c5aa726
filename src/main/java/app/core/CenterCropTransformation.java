/*
 * Crops a bitmap to the requested size by scaling it to cover the target and centering the
 * overflow, drawing into a pooled bitmap. update feeds ID_BYTES as its cache key, and all
 * instances are equal with one constant hash.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.security.MessageDigest;

public final class CenterCropTransformation extends BitmapTransformation {
    public static final byte[] ID_BYTES = "com.bumptech.glide.load.resource.bitmap.CenterCrop".getBytes(DigestUpdatable.CHARSET);

    @Override
    public final void update(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

    @Override
    public final Bitmap transform(BitmapPool bitmapPool, Bitmap bitmap, int i, int i2) {
        Paint paint = CropUtils.sharedPaint;
        // A bitmap already at the target size is returned unchanged, without taking a pooled
        // bitmap.
        if (bitmap.getWidth() == i && bitmap.getHeight() == i2) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // Cross-multiplying compares aspect ratios without division: a 400x200 bitmap into 100x100
        // gives 40000 > 20000, so it scales by 0.5 to 200x100 and shifts by -50 horizontally.
        int i3 = bitmap.getWidth() * i2;
        int i4 = bitmap.getHeight() * i;
        float f2 = 0.0f;
        float fHeight;
        float f;
        // Scale so the bitmap covers the target, then center the overflow.
        if (i3 > i4) {
            fHeight = (float) i2 / bitmap.getHeight();
            f2 = (i - (bitmap.getWidth() * fHeight)) * 0.5f;
            f = 0.0f;
        } else {
            fHeight = (float) i / bitmap.getWidth();
            f = (i2 - (bitmap.getHeight() * fHeight)) * 0.5f;
        }
        matrix.setScale(fHeight, fHeight);
        matrix.postTranslate((int) (f2 + 0.5f), (int) (f + 0.5f));
        // The output uses the source config, or ARGB_8888 when that is null.
        Bitmap bitmap2 = bitmapPool.getBitmap(i, i2, bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888);
        bitmap2.setHasAlpha(bitmap.hasAlpha());
        CropUtils.applyMatrix(bitmap, bitmap2, matrix);
        return bitmap2;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof CenterCropTransformation;
    }

    @Override
    public final int hashCode() {
        return -599754482;
    }
}
