package app.core;

import android.view.View;

import java.util.List;

/**
 * Long presses of two kinds of views. The (tab, page, controller, items, selectionMode) form is a
 * category/entry tab of the series home page; kind 6 is a video card of the watch-statistics page,
 * whose long press opens the card's options menu (the page's CardOptionsHelper, anchored at the
 * card).
 */
public final class LongClickHandler implements View.OnLongClickListener {

    public final List items;
    public final RotatedTextView item;
    public final boolean selectionMode;
    public final PgcHomeView adapter;
    public final RotatingFocusController listener;
    /** -1 for the series home page's tabs; 6 for a watch-statistics card. */
    public final int kind;
    public final WatchStatsView statsView;
    public final VideoItem video;

    public LongClickHandler(RotatedTextView item, PgcHomeView adapter,
                             RotatingFocusController listener, List items,
                             boolean selectionMode) {
        this.items = items;
        this.item = item;
        this.selectionMode = selectionMode;
        this.adapter = adapter;
        this.listener = listener;
        this.kind = -1;
        this.statsView = null;
        this.video = null;
    }

    public LongClickHandler(WatchStatsView statsView, VideoItem video, int kind) {
        this.items = null;
        this.item = null;
        this.selectionMode = false;
        this.adapter = null;
        this.listener = null;
        this.kind = kind;
        this.statsView = statsView;
        this.video = video;
    }

    @Override
    public final boolean onLongClick(View v) {
        if (this.kind == 6) {
            CardOptionsHelper.show2(this.statsView.keyHandler, this.video, v, null, 12);
            return true;
        }
        // An item not in the list is treated as index 0.
        int idx = items.indexOf(item);
        if (idx < 0) idx = 0;

        if (selectionMode) {
            // In selection mode, only the current category triggers, and only while not loading.
            if (!adapter.loading && idx == adapter.categoryIndex) {
                adapter.categoryFocus.startShake();
            }
        } else {
            adapter.focusEntryIfNeeded(idx);
        }
        // The long click counts as consumed only while the listener is running.
        return listener.running;
    }
}
