package app.core;

import java.util.Map;

/**
 * A live danmaku held back by danmaku sync: shown once the playback position's wall-clock time
 * reaches the time it was sent. receivedAt is when it arrived here; emotes is null when it shows
 * as plain text.
 */
public final class PendingDanmaku {
    public final String text;
    public final int color;
    public final long timestamp;
    public final long receivedAt;
    public final Map emotes;

    public PendingDanmaku(String text, int color, long timestamp, long receivedAt, Map emotes) {
        this.text = text;
        this.color = color;
        this.timestamp = timestamp;
        this.receivedAt = receivedAt;
        this.emotes = emotes;
    }
}
