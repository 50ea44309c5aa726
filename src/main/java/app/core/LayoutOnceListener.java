package app.core;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Runs once, on the first layout of the watch statistics' group list after new results were
 * bound: it removes itself, lets the list take focus again (the results were bound with
 * FOCUS_BLOCK_DESCENDANTS so no row grabbed it mid-update) and runs the follow-up, if any (the
 * first group's videos shown in the grid, DanmakuTask kind 14).
 */
public final class LayoutOnceListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final WatchStatsView view;
    public final ItemSource then;

    public LayoutOnceListener(WatchStatsView view, ItemSource then) {
        this.view = view;
        this.then = then;
    }

    @Override
    public final void onGlobalLayout() {
        FadingRecyclerView list = this.view.recycler;
        list.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        list.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        if (this.then != null) {
            this.then.invoke();
        }
    }
}
