package app.core;

/**
 * One danmaku (scrolling comment) of a video: its time in the video (seconds), mode (1-3 scroll,
 * 4 bottom, 5 top), font size, colour (RGB), text, send time (unix seconds) and id.
 */
public final class DanmakuItem {
    public final double time;
    public final int mode;
    public final int size;
    public final int color;
    public final String text;
    public final long timestamp;
    public final String id;

    public DanmakuItem(double time, int mode, int size, int color, String text, long timestamp, String id) {
        this.time = time;
        this.mode = mode;
        this.size = size;
        this.color = color;
        this.text = text;
        this.timestamp = timestamp;
        this.id = id;
    }
}
