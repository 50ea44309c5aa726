package app.core;

import java.util.ArrayList;

/**
 * The next watch-later page for the player's play source arrived (TaskRunnable3 kind 1, posted to
 * the panel's main handler; kind 1). The load mark is cleared; a failed fetch answers false. A page
 * is appended to the source's items, the page number moves on, more pages remain while fewer items
 * than the total are held and the page was not empty, and the answer is true.
 */
public final class PageResultTask implements Runnable {
    public final Flag loading;
    public final SearchPage page;
    public final VideoGridPanel panel;
    public final ValueTransform callback;
    public final ArrayList items;
    public final MutableInt pageNumber;
    public final Flag hasMore;
    public final int kind;

    public PageResultTask(Flag loading, SearchPage page, VideoGridPanel panel, ValueTransform callback, ArrayList items,
                          MutableInt pageNumber, Flag hasMore, int kind) {
        this.loading = loading;
        this.page = page;
        this.panel = panel;
        this.callback = callback;
        this.items = items;
        this.pageNumber = pageNumber;
        this.hasMore = hasMore;
        this.kind = kind;
    }

    @Override
    public final void run() {
        this.loading.value = false;
        SearchPage page = this.page;
        if (page == null) {
            this.callback.invoke(Boolean.FALSE);
            return;
        }
        this.items.addAll(page.items);
        this.pageNumber.value++;
        this.hasMore.value = !page.items.isEmpty() && this.items.size() < page.total;
        this.callback.invoke(Boolean.TRUE);
    }
}
