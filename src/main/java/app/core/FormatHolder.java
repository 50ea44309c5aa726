package app.core;

/**
 * A keyframe track of an animated danmaku: values at ascending times, read back by
 * {@link #valueAt(long)} with linear steps between keyframes. Times before the first keyframe
 * give the first value and times after the last keyframe give the last value.
 */
public final class FormatHolder {
    public final long[] times;
    public final float[] values;
    public final int kind;

    /** {@code times} and {@code values} have the same length, at least 1, times ascending. */
    public FormatHolder(long[] times, float[] values, int kind) {
        this.times = times;
        this.values = values;
        this.kind = kind;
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
