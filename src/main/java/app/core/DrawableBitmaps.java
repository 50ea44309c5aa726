package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;

/**
 * Turns a decoded drawable into a bitmap resource: a BitmapDrawable gives its own bitmap (which
 * the pool must not take back), any other drawable is drawn into a bitmap from the pool at the
 * requested size (its intrinsic size when the request has none).
 */
public final class DrawableBitmaps {
    private DrawableBitmaps() {
    }

    public static BitmapResource convert(BitmapPool bitmapPool, Drawable drawable, int width, int height) {
        Drawable current = drawable.getCurrent();
        if (current instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) current).getBitmap();
            return bitmap == null ? null : BitmapResource.wrap(new Glide.UnpooledBitmaps(), bitmap);
        }
        int targetWidth = width > 0 ? width : current.getIntrinsicWidth();
        int targetHeight = height > 0 ? height : current.getIntrinsicHeight();
        if (targetWidth <= 0 || targetHeight <= 0) {
            return null;
        }
        Bitmap bitmap = bitmapPool.getBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        current.setBounds(0, 0, targetWidth, targetHeight);
        current.draw(canvas);
        canvas.setBitmap(null);
        return BitmapResource.wrap(bitmapPool, bitmap);
    }
}
