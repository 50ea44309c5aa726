package app.core;

import java.util.List;

/**
 * A scripted danmaku ("def text" with "set" steps): its lines, look and start values, and one
 * keyframe track per animated property. A null track keeps the start value for the whole run.
 * Positions and anchors are fractions of the view and of the text block; the text size is a
 * fraction of the view height.
 */
public final class AnimatedStyle {
    public final List lines;
    public final float heightFactor;
    public final boolean bold;
    public final float anchorX;
    public final float anchorY;
    public final long durationMs;
    public final float baseX;
    public final float baseY;
    public final float startScale;
    public final float startAlpha;
    public final int color;
    public final float startRotX;
    public final float startRotY;
    public final float startRotZ;
    public final FormatHolder xTrack;
    public final FormatHolder yTrack;
    public final FormatHolder scaleTrack;
    public final FormatHolder alphaTrack;
    public final FormatHolder rotXTrack;
    public final FormatHolder rotYTrack;
    public final FormatHolder rotZTrack;
    /** Colour key times in ms from the item's start, or null when no step sets a colour. */
    public final long[] timesUs;
    public final int[] colors;

    public AnimatedStyle(List lines, float heightFactor, boolean bold, float anchorX, float anchorY, long durationMs,
                         float baseX, float baseY, float startScale, float startAlpha, int color,
                         float startRotX, float startRotY, float startRotZ,
                         FormatHolder xTrack, FormatHolder yTrack, FormatHolder scaleTrack, FormatHolder alphaTrack,
                         FormatHolder rotXTrack, FormatHolder rotYTrack, FormatHolder rotZTrack,
                         long[] timesUs, int[] colors) {
        this.lines = lines;
        this.heightFactor = heightFactor;
        this.bold = bold;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.durationMs = durationMs;
        this.baseX = baseX;
        this.baseY = baseY;
        this.startScale = startScale;
        this.startAlpha = startAlpha;
        this.color = color;
        this.startRotX = startRotX;
        this.startRotY = startRotY;
        this.startRotZ = startRotZ;
        this.xTrack = xTrack;
        this.yTrack = yTrack;
        this.scaleTrack = scaleTrack;
        this.alphaTrack = alphaTrack;
        this.rotXTrack = rotXTrack;
        this.rotYTrack = rotYTrack;
        this.rotZTrack = rotZTrack;
        this.timesUs = timesUs;
        this.colors = colors;
    }
}
