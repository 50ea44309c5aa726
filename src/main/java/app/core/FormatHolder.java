package app.core;

import android.graphics.Bitmap;

/**
 * A keyframe track of an animated danmaku: values at ascending times, read back by
 * {@link #valueAt(long)} with linear steps between keyframes. Times before the first keyframe
 * give the first value and times after the last keyframe give the last value.
 * Two other kinds hold two objects of the image loader instead: kind 15 is the bitmap provider
 * of a GIF's frame renderer (first the bitmap pool it takes bitmaps from, second the scratch
 * array pool); kind 28 is the decode callbacks of a stream decode (first the buffered stream,
 * second the exception-catching stream around it); kind 1 is the play-url source of a player's
 * quality switch (first the request that answers a quality number with its StreamInfo).
 */
public final class FormatHolder {
    public final long[] times;
    public final float[] values;
    public final int kind;
    public final Object first;
    public final Object second;

    /** {@code times} and {@code values} have the same length, at least 1, times ascending. */
    public FormatHolder(long[] times, float[] values, int kind) {
        this.times = times;
        this.values = values;
        this.kind = kind;
        this.first = null;
        this.second = null;
    }

    /** Kinds 1, 15 and 28: the objects described above. */
    public FormatHolder(Object first, Object second, int kind) {
        this.times = null;
        this.values = null;
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /** Kind 15: a bitmap of this size and config from the pool, or a new one. */
    public Bitmap obtain(int width, int height, Bitmap.Config config) {
        return ((BitmapPool) this.first).getBitmap(width, height, config);
    }

    /** Kind 15: gives a bitmap back to the pool. */
    public void release(Bitmap bitmap) {
        ((BitmapPool) this.first).releaseBitmap(bitmap);
    }

    /**
     * Kind 1: asks the play-url request for quality {@code qn} and returns the quality numbers the
     * answer offers; no answer gives an empty list.
     */
    public java.util.List<Integer> buildQualityList(int qn) {
        StreamInfo stream = (StreamInfo) ((ValueTransform) this.first).invoke(Integer.valueOf(qn));
        return stream != null ? stream.availableQualities : new java.util.ArrayList<Integer>();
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
