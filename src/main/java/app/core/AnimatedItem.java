package app.core;

/**
 * A scripted danmaku on screen: its style and the view clock (DanmakuView.elapsedMs) when it was
 * added. It is dropped once the clock passes startMs + style.durationMs.
 */
public final class AnimatedItem {
    public final AnimatedStyle style;
    public final long startMs;

    public AnimatedItem(AnimatedStyle style, long startMs) {
        this.style = style;
        this.startMs = startMs;
    }
}
