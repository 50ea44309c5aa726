package app.core;

import java.util.List;

/**
 * The confirm action of the watch-later batch delete (MenuActionRunner kind 4): kind 0 takes the
 * picked cards off the list through the panel's removal sync.
 */
public final class BatchDeleteListener implements ItemSource {
    public final VideoGridPanel panel;
    public final List<VideoItem> items;
    public final int kind;

    public BatchDeleteListener(VideoGridPanel panel, List<VideoItem> items, int kind) {
        this.panel = panel;
        this.items = items;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        panel.queueKeysForSync(items);
        return MediaHelper.UNIT;
    }
}
