package app.core;

import java.util.HashSet;
import java.util.List;

/**
 * Loads the next page of a home tab on its own thread: asks for at least one more page of the
 * tab at index (which already holds size items), leaving out the videos already shown, drops the
 * ones the title filter blocks, and appends the rest on the main thread if the load is still the
 * latest (generation). callback then gets whether anything was added.
 */
public final class LoadMoreTask implements Runnable {
    public final HomeTabView host;
    public final int index;
    public final int size;
    public final long generation;
    public final ValueTransform callback;

    public LoadMoreTask(HomeTabView host, int index, int size, long generation, ValueTransform callback) {
        this.host = host;
        this.index = index;
        this.size = size;
        this.generation = generation;
        this.callback = callback;
    }

    @Override
    public final void run() {
        HomeTabView view = host;
        List page = view.fetchPage(index, 1, Long.valueOf(generation), false, new HashSet(view.seenAids(index)), null);
        List items = page != null ? view.filterBlockedVideos(page) : null;
        view.mainHandler.post(() -> {
            // A newer load took over: its own result is applied, this one is dropped.
            if (generation != view.loadGeneration) {
                return;
            }
            view.loading = false;
            view.loadingBar.setVisibility(android.view.View.GONE);
            int added = items != null ? view.appendItems(index, generation, items) : 0;
            if (callback != null) {
                callback.invoke(Boolean.valueOf(added > 0));
            }
        });
    }
}
