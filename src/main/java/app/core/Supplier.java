package app.core;

import java.util.ArrayList;

/**
 * The "load more" step of the watch-later play source (ActionHandler registers it with
 * PlayUrlCache, kind 1) or of a favourite folder (FavoritesGridView, kind 0: PostResultTask), called
 * with the player's onDone. It answers false at once while a page
 * is loading or when the list has no more; otherwise it marks the load and fetches the page after
 * the current one on a thread (TaskRunnable3 kind 1, which appends it and answers onDone).
 */
public final class Supplier implements ValueTransform {
    public final Flag loading;
    public final Flag hasMore;
    public final VideoGridPanel panel;
    public final MutableInt page;
    public final ArrayList items;
    public final int kind;
    /** Kind 0: the favourites view, the folder's index there and the sort order. */
    public final FavoritesGridView favorites;
    public final int folderIndex;
    public final String order;

    public Supplier(Flag loading, Flag hasMore, VideoGridPanel panel, MutableInt page, ArrayList items, int kind) {
        this.loading = loading;
        this.hasMore = hasMore;
        this.panel = panel;
        this.page = page;
        this.items = items;
        this.kind = kind;
        this.favorites = null;
        this.folderIndex = -1;
        this.order = null;
    }

    /** Kind 0: the "load more" step of a favourite folder played as the play source (FavoritesGridView.onVideoClick). */
    public Supplier(Flag loading, Flag hasMore, FavoritesGridView favorites, int folderIndex, String order, MutableInt page, ArrayList items) {
        this.loading = loading;
        this.hasMore = hasMore;
        this.panel = null;
        this.page = page;
        this.items = items;
        this.kind = 0;
        this.favorites = favorites;
        this.folderIndex = folderIndex;
        this.order = order;
    }

    @Override
    public final Object invoke(Object onDone) {
        ValueTransform callback = (ValueTransform) onDone;
        if (this.loading.value || !this.hasMore.value) {
            callback.invoke(Boolean.FALSE);
            return MediaHelper.UNIT;
        }
        this.loading.value = true;
        if (this.kind == 0) {
            new Thread(new PostResultTask(this.favorites, this.folderIndex, this.page, this.order, this.loading, callback, this.items, this.hasMore)).start();
            return MediaHelper.UNIT;
        }
        new Thread(new TaskRunnable3(this.panel, this.page, this.loading, callback, this.items, this.hasMore)).start();
        return MediaHelper.UNIT;
    }
}
