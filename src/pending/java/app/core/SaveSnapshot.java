package app.core;

import java.util.List;
import java.util.Set;

/**
 * The recommend tab's list as it was before a refresh, kept so the rollback button can bring it
 * back: the items, the web page number and the app feed cursor (null when none was set) and the
 * aids counted as seen.
 */
public final class SaveSnapshot {
    public final List<VideoItem> items;
    public final Integer page;
    public final Long cursor;
    public final Set<Long> seen;

    public SaveSnapshot(List<VideoItem> items, Integer page, Long cursor, Set<Long> seen) {
        this.items = items;
        this.page = page;
        this.cursor = cursor;
        this.seen = seen;
    }
}
