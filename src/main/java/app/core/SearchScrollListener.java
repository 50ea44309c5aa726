package app.core;

import android.view.View;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Loads more rows as a list is scrolled near its end, by kind. Kind 0 is the user page's search
 * panel: the next page of the shown tab (videos or posts) is searched on the panel's executor,
 * unless a search runs or that tab has no more pages. Kind 1 is the watch stats group list: it
 * shows the groups in a window of 20 and widens the window by 20 more (posted, not inside the
 * scroll callback).
 */
public final class SearchScrollListener extends RecyclerView.OnScrollListener {
    public final Object owner;
    public final RecyclerView list;
    public final int kind;

    public SearchScrollListener(Object owner, RecyclerView list, int kind) {
        this.owner = owner;
        this.list = list;
        this.kind = kind;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy <= 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = this.list.getLayoutManager();
        RecyclerView.Adapter adapter = this.list.getAdapter();
        if (!(layoutManager instanceof LinearLayoutManager) || adapter == null) {
            return;
        }
        int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (this.kind == 0) {
            BiliSpaceSearch search = (BiliSpaceSearch) this.owner;
            if (last < adapter.getItemCount() - 6 || search.searching) {
                return;
            }
            TabSource tab = search.currentTab;
            boolean videos = tab == TabSource.VIDEOS;
            if (videos ? search.videosDone : search.dynamicsDone) {
                return;
            }
            search.searching = true;
            if (search.loadingView != null) {
                search.loadingView.setVisibility(View.VISIBLE);
            }
            int generation = search.searchGeneration;
            String query = search.keyword.trim();
            int page = (videos ? search.videoPage : search.dynamicsPage) + 1;
            search.executor.execute(() -> search.loadResults(generation, query, tab, page, true));
            return;
        }
        WatchStatsView view = (WatchStatsView) this.owner;
        if (view.loadingMore || last < adapter.getItemCount() - 3 || view.windowEnd >= view.items.size()) {
            return;
        }
        view.loadingMore = true;
        this.list.post(() -> {
            view.windowEnd = Math.min(view.windowEnd + 20, view.items.size());
            view.adapter.items = view.items.subList(view.windowStart, view.windowEnd);
            view.adapter.notifyDataSetChanged();
            view.loadingMore = false;
        });
    }
}
