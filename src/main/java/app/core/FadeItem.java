package app.core;

import java.util.List;

/**
 * A positioned danmaku (mode 7): lines drawn at a point that moves from (xFrom, yFrom) to
 * (xTo, yTo) during [fadeStartMs, fadeStartMs + fadeDurationMs] of its life, while its alpha
 * (0..255) runs from alphaFrom to alphaTo over durationMs. Times are on the view clock
 * (DanmakuView.elapsedMs); rotations are in degrees.
 */
public final class FadeItem {
    public final List lines;
    public final float textSize;
    public final int color;
    public final long startTime;
    public final long durationMs;
    public final int alphaFrom;
    public final int alphaTo;
    public final float xFrom;
    public final float yFrom;
    public final float xTo;
    public final float yTo;
    public final long fadeDurationMs;
    public final long fadeStartMs;
    public final float rotationZ;
    public final float rotationY;

    public FadeItem(List lines, float textSize, int color, long startTime, long durationMs, int alphaFrom, int alphaTo,
                    float xFrom, float yFrom, float xTo, float yTo, long fadeDurationMs, long fadeStartMs,
                    float rotationZ, float rotationY) {
        this.lines = lines;
        this.textSize = textSize;
        this.color = color;
        this.startTime = startTime;
        this.durationMs = durationMs;
        this.alphaFrom = alphaFrom;
        this.alphaTo = alphaTo;
        this.xFrom = xFrom;
        this.yFrom = yFrom;
        this.xTo = xTo;
        this.yTo = yTo;
        this.fadeDurationMs = fadeDurationMs;
        this.fadeStartMs = fadeStartMs;
        this.rotationZ = rotationZ;
        this.rotationY = rotationY;
    }
}
