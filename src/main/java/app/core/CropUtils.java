package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Shared paints and steps of the bitmap transformations (center crop, circle crop, rounded
 * corners). Drawing into a new bitmap holds canvasLock.
 */
public final class CropUtils {
    /** Filtered, dithered drawing of a scaled bitmap. */
    public static final Paint sharedPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    /** Paints the circle that masks a circle crop. */
    public static final Paint circlePaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
    /** Draws the bitmap only where the circle was painted. */
    public static final Paint bitmapPaint;
    public static final Lock canvasLock = new ReentrantLock();

    static {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        bitmapPaint = paint;
    }

    /**
     * A config that keeps an alpha channel: RGBA_F16 stays, anything else becomes ARGB_8888.
     */
    public static Bitmap.Config alphaSafeConfig(Bitmap bitmap) {
        if (Bitmap.Config.RGBA_F16.equals(bitmap.getConfig())) {
            return Bitmap.Config.RGBA_F16;
        }
        return Bitmap.Config.ARGB_8888;
    }

    /**
     * The bitmap itself if its config already keeps alpha, else a copy in such a config taken from
     * the pool; the caller gives the copy back to the pool.
     */
    public static Bitmap alphaSafeBitmap(BitmapPool pool, Bitmap bitmap) {
        Bitmap.Config safeConfig = alphaSafeConfig(bitmap);
        if (safeConfig.equals(bitmap.getConfig())) {
            return bitmap;
        }
        Bitmap copy = pool.getBitmap(bitmap.getWidth(), bitmap.getHeight(), safeConfig);
        new Canvas(copy).drawBitmap(bitmap, 0.0f, 0.0f, null);
        return copy;
    }

    /**
     * Draws source into target through the matrix.
     */
    public static void applyMatrix(Bitmap source, Bitmap target, Matrix matrix) {
        canvasLock.lock();
        try {
            Canvas canvas = new Canvas(target);
            canvas.drawBitmap(source, matrix, sharedPaint);
            canvas.setBitmap(null);
        } finally {
            canvasLock.unlock();
        }
    }
}
