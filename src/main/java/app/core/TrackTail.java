package app.core;

/**
 * The newest scrolling danmaku of one DanmakuView row: the x of its right edge when it appeared,
 * its speed (px per ms of view clock), the view clock time it appeared at, and its width. A new
 * item may share the row only if it cannot catch up with this one.
 */
public final class TrackTail {
    public final float rightEdge;
    public final float speed;
    public final long bornAtMs;
    public final float width;

    public TrackTail(float rightEdge, float speed, long bornAtMs, float width) {
        this.rightEdge = rightEdge;
        this.speed = speed;
        this.bornAtMs = bornAtMs;
        this.width = width;
    }
}
