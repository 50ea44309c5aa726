package app.core;

import android.graphics.Bitmap;

/**
 * A keyframe track of an animated danmaku: values at ascending times, read back by
 * {@link #valueAt(long)} with linear steps between keyframes. Times before the first keyframe
 * give the first value and times after the last keyframe give the last value.
 * Kind 15 is instead the bitmap provider of a GIF's frame renderer: it takes the bitmaps it hands
 * out from the image loader's bitmap pool (arrayPool is the loader's scratch array pool).
 */
public final class FormatHolder {
    public final long[] times;
    public final float[] values;
    public final int kind;
    public final BitmapPool bitmapPool;
    public final Object arrayPool;

    /** {@code times} and {@code values} have the same length, at least 1, times ascending. */
    public FormatHolder(long[] times, float[] values, int kind) {
        this.times = times;
        this.values = values;
        this.kind = kind;
        this.bitmapPool = null;
        this.arrayPool = null;
    }

    /** Kind 15: the provider of a GIF frame renderer's bitmaps. */
    public FormatHolder(BitmapPool bitmapPool, Object arrayPool, int kind) {
        this.times = null;
        this.values = null;
        this.kind = kind;
        this.bitmapPool = bitmapPool;
        this.arrayPool = arrayPool;
    }

    /** Kind 15: a bitmap of this size and config from the pool, or a new one. */
    public Bitmap obtain(int width, int height, Bitmap.Config config) {
        return this.bitmapPool.getBitmap(width, height, config);
    }

    /** Kind 15: gives a bitmap back to the pool. */
    public void release(Bitmap bitmap) {
        this.bitmapPool.releaseBitmap(bitmap);
    }

    /** Returns the value at {@code timeMs} after the track start. */
    public float valueAt(long timeMs) {
        long[] times = this.times;
        float[] values = this.values;
        int last = times.length - 1;
        if (timeMs <= times[0]) {
            return values[0];
        }
        if (timeMs >= times[last]) {
            return values[last];
        }
        int i = 1;
        while (times[i] < timeMs) {
            i++;
        }
        long start = times[i - 1];
        float fraction = (float) (timeMs - start) / (float) (times[i] - start);
        return values[i - 1] + (values[i] - values[i - 1]) * fraction;
    }
}
