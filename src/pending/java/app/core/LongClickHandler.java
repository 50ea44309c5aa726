package app.core;

import android.view.View;

import java.util.List;

public final class LongClickHandler implements View.OnLongClickListener {

    public final List items;
    public final RotatedTextView item;
    public final boolean selectionMode;
    public final PgcHomeView adapter;
    public final RotatingFocusController listener;

    public LongClickHandler(RotatedTextView item, PgcHomeView adapter,
                             RotatingFocusController listener, List items,
                             boolean selectionMode) {
        this.items = items;
        this.item = item;
        this.selectionMode = selectionMode;
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public final boolean onLongClick(View v) {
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
