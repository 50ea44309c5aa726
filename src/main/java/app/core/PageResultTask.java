package app.core;

import java.util.ArrayList;

/**
 * The next page of a favourite folder (PostResultTask, kind 0) or of the watch-later list
 * (TaskRunnable3 kind 1) for the player's play source arrived, posted to the view's main handler. The load mark is cleared; a failed fetch answers false. A page
 * is appended to the source's items, the page number moves on, more pages remain while fewer items
 * than the total are held and the page was not empty, and the answer is true.
 */
public final class PageResultTask implements Runnable {
    public final Flag loading;
    /** A SearchPage (kind 1) or a DetailPage (kind 0). */
    public final Object page;
    /** The VideoGridPanel (kind 1) or FavoritesGridView (kind 0) the source belongs to. */
    public final Object panel;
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

    /** Kind 0: the next page of a favourite folder (PostResultTask). */
    public PageResultTask(Flag loading, DetailPage page, FavoritesGridView panel, ValueTransform callback, ArrayList items,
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
        if (this.page == null) {
            this.callback.invoke(Boolean.FALSE);
            return;
        }
        if (this.kind == 0) {
            DetailPage folderPage = (DetailPage) this.page;
            this.items.addAll((java.util.List) folderPage.items);
            this.pageNumber.value++;
            this.hasMore.value = folderPage.hasMore;
            this.callback.invoke(Boolean.TRUE);
            return;
        }
        SearchPage page = (SearchPage) this.page;
        this.items.addAll(page.items);
        this.pageNumber.value++;
        this.hasMore.value = !page.items.isEmpty() && this.items.size() < page.total;
        this.callback.invoke(Boolean.TRUE);
    }
}
