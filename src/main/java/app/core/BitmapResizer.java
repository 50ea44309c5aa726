package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Resizes bitmaps for the image loader's transformations, drawing into bitmaps from the pool.
 */
public final class BitmapResizer {
    private BitmapResizer() {
    }

    /**
     * The bitmap scaled down, keeping its aspect ratio, to fit within width x height; one that
     * already has exactly that size is returned as is.
     */
    public static Bitmap centerInside(BitmapPool pool, Bitmap source, int width, int height) {
        if (source.getWidth() == width && source.getHeight() == height) {
            return source;
        }
        float scale = Math.min(1f, Math.min(width / (float) source.getWidth(), height / (float) source.getHeight()));
        int targetWidth = Math.max(1, Math.round(source.getWidth() * scale));
        int targetHeight = Math.max(1, Math.round(source.getHeight() * scale));
        if (source.getWidth() == targetWidth && source.getHeight() == targetHeight) {
            return source;
        }
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = pool.getBitmap(targetWidth, targetHeight, config);
        result.setHasAlpha(source.hasAlpha());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, matrix, new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.setBitmap(null);
        return result;
    }
}
