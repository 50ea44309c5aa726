package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.util.List;

/**
 * Decodes an image into a bitmap no bigger than the request needs: it reads the bounds first,
 * decodes with the power-of-two sample size the downsample strategy allows, then scales to the
 * exact size the strategy gives. Bitmaps come from and go back to the bitmap pool.
 */
public final class BitmapDownsampler {
    /** The decode callbacks of a source that needs none (a buffer or a file descriptor). */
    public static final Object DEFAULT_OPTIONS = new Object();

    public final List parsers;
    public final DisplayMetrics displayMetrics;
    public final BitmapPool bitmapPool;
    public final ArrayPool arrayPool;

    public BitmapDownsampler(List parsers, DisplayMetrics displayMetrics, BitmapPool bitmapPool, ArrayPool arrayPool) {
        this.parsers = parsers;
        this.displayMetrics = displayMetrics;
        this.bitmapPool = bitmapPool;
        this.arrayPool = arrayPool;
    }

    public final BitmapResource decode(ImageReader reader, int width, int height, Options options, Object callbacks) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        reader.decodeBitmap(bounds);
        reader.reset();
        int sourceWidth = bounds.outWidth;
        int sourceHeight = bounds.outHeight;
        if (sourceWidth <= 0 || sourceHeight <= 0) {
            throw new IOException("Cannot decode image bounds");
        }
        int requestedWidth = width > 0 ? width : sourceWidth;
        int requestedHeight = height > 0 ? height : sourceHeight;
        DownsampleStrategy strategy = (DownsampleStrategy) options.get(DownsampleStrategy.OPTION);
        float scale = strategy.calculateScaleFactor(sourceWidth, sourceHeight, requestedWidth, requestedHeight);
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        if (scale > 0.0f && scale < 1.0f) {
            decodeOptions.inSampleSize = Math.max(1, Integer.highestOneBit((int) (1.0f / scale)));
        }
        decodeOptions.inPreferredConfig = reader.hasAlpha() ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = reader.decodeBitmap(decodeOptions);
        if (bitmap == null) {
            throw new IOException("Cannot decode image");
        }
        int targetWidth = Math.max(1, Math.round(sourceWidth * scale));
        int targetHeight = Math.max(1, Math.round(sourceHeight * scale));
        if (scale > 0.0f && (bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight)) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            if (scaled != bitmap) {
                this.bitmapPool.releaseBitmap(bitmap);
                bitmap = scaled;
            }
        }
        return BitmapResource.wrap(this.bitmapPool, bitmap);
    }
}
