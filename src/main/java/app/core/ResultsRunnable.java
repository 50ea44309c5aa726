package app.core;

import android.view.View;
import java.util.List;

/**
 * A page of the user page's search results, applied on the main thread (BiliSpaceSearch.loadResults
 * posts it). A page from an older search generation is dropped. Otherwise the searched tab's list
 * takes the page (replacing it unless appended), its page number, "no more pages" flag and total
 * (shown in the tab label) are stored, and the list and the empty hint are refreshed.
 */
public final class ResultsRunnable implements Runnable {
    public final int generation;
    public final BiliSpaceSearch search;
    public final TabSource tab;
    public final boolean append;
    public final List videoResults;
    public final int page;
    public final boolean hasMore;
    public final Integer total;
    public final List dynamicResults;

    public ResultsRunnable(int generation, BiliSpaceSearch search, TabSource tab, boolean append, List videoResults,
            int page, boolean hasMore, Integer total, List dynamicResults) {
        this.generation = generation;
        this.search = search;
        this.tab = tab;
        this.append = append;
        this.videoResults = videoResults;
        this.page = page;
        this.hasMore = hasMore;
        this.total = total;
        this.dynamicResults = dynamicResults;
    }

    @Override
    public final void run() {
        BiliSpaceSearch search = this.search;
        if (this.generation != search.searchGeneration) {
            return;
        }
        search.searching = false;
        if (search.loadingView != null) {
            search.loadingView.setVisibility(View.GONE);
        }
        boolean videos = this.tab == TabSource.VIDEOS;
        List items = videos ? search.videoItems : search.dynamicsItems;
        if (!this.append) {
            items.clear();
        }
        items.addAll(videos ? this.videoResults : this.dynamicResults);
        if (videos) {
            search.videoPage = this.page;
            search.videosDone = !this.hasMore;
            search.videoTotal = this.total;
            if (search.videosTab != null) {
                search.videosTab.setText(search.getTabLabel(TabSource.VIDEOS));
            }
            if (search.videoAdapter != null) {
                search.videoAdapter.notifyDataSetChanged();
            }
        } else {
            search.dynamicsPage = this.page;
            search.dynamicsDone = !this.hasMore;
            search.dynamicsTotal = this.total;
            if (search.dynamicsTab != null) {
                search.dynamicsTab.setText(search.getTabLabel(TabSource.DYNAMICS));
            }
            if (search.dynamicsAdapter != null) {
                search.dynamicsAdapter.notifyDataSetChanged();
            }
        }
        if (this.tab == search.currentTab) {
            search.updateEmptyState(items.isEmpty());
        }
    }
}
