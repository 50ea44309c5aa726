package app.core;

import java.util.List;

/**
 * The live-room section of a search answer: the rooms (as video items) and their total count.
 */
public final class LiveSection extends PagedResult {
    public final List items;
    public final long total;

    public LiveSection(List items, long total) {
        this.items = items;
        this.total = total;
    }
}
