package app.core;

import java.util.List;

/**
 * One scrolling or fixed danmaku on DanmakuView: its text and colour, measured width, baseline y,
 * the view clock time it appeared at, its type (0 scrolling, 1 top, 2 bottom), font size, whether
 * it is drawn on a pill background, and for text with inline emotes its segments (text or image,
 * each with its width), else null.
 */
public final class TextItem {
    public final String text;
    public final int color;
    public final float width;
    public final float y;
    public final long timeMs;
    public final int type;
    public final float textSize;
    public final boolean hasBackground;
    public final List<LocalizedLabel> segments;

    public TextItem(String text, int color, float width, float y, long timeMs, int type, float textSize, boolean hasBackground, List<LocalizedLabel> segments) {
        this.text = text;
        this.color = color;
        this.width = width;
        this.y = y;
        this.timeMs = timeMs;
        this.type = type;
        this.textSize = textSize;
        this.hasBackground = hasBackground;
        this.segments = segments;
    }
}
