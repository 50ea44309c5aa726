package app.core;

import java.util.Comparator;

/**
 * Orders local history entries newest first by when they were watched. The kind only tells the
 * call sites apart (loading, merging, trimming); all of them order the same way.
 */
public final class HistoryOrder implements Comparator {
    public final int kind;

    public HistoryOrder(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        return Long.compare(((VideoItem) second).viewAt, ((VideoItem) first).viewAt);
    }
}
