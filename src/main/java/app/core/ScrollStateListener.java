package app.core;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll callbacks of a list, picked by kind. Kind 2 is the message center's list: scrolling down
 * to within three rows of the end loads the current tab's next page, while the tab has more, no
 * load is running and no conversation is open.
 */
public final class ScrollStateListener extends RecyclerView.OnScrollListener {
    /** How close to the last row a scroll must get before the next page loads. */
    public static final int LOAD_AHEAD_ROWS = 3;

    public final int kind;
    public final Object owner;

    public ScrollStateListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (kind != 2 || dy <= 0) return;
        MessageCenterView view = (MessageCenterView) owner;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) return;
        int tab = view.currentTab;
        if (view.pendingJump != null || view.tabLoading[tab] || !view.tabFresh[tab]) return;
        int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        if (last >= manager.getItemCount() - LOAD_AHEAD_ROWS) {
            view.loadItems(false);
        }
    }
}
