package app.core;

import java.util.ArrayList;

/**
 * The "load more" step of the watch-later play source (ActionHandler registers it with
 * PlayUrlCache, kind 1), called with the player's onDone. It answers false at once while a page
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

    public Supplier(Flag loading, Flag hasMore, VideoGridPanel panel, MutableInt page, ArrayList items, int kind) {
        this.loading = loading;
        this.hasMore = hasMore;
        this.panel = panel;
        this.page = page;
        this.items = items;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object onDone) {
        ValueTransform callback = (ValueTransform) onDone;
        if (this.loading.value || !this.hasMore.value) {
            callback.invoke(Boolean.FALSE);
            return MediaHelper.UNIT;
        }
        this.loading.value = true;
        new Thread(new TaskRunnable3(this.panel, this.page, this.loading, callback, this.items, this.hasMore)).start();
        return MediaHelper.UNIT;
    }
}
