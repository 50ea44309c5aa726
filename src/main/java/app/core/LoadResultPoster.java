package app.core;

import android.view.View;

import java.util.ArrayList;
import java.util.List;


/**
 * Ends a recommend fill on the main thread. A result of an older load (generation) is dropped.
 * Otherwise the load ends, and the items not yet on the grid are appended: the partial row left in
 * batches when the fill streamed, or the whole (filtered) result when it did not. callback gets
 * whether the fill brought anything (pendingCount: the streamed items the grid took; the posts
 * that appended them ran before this one).
 */
public final class LoadResultPoster implements Runnable {
    public final long generation;
    public final HomeTabView view;
    public final ValueTransform callback;
    public final MutableInt pendingCount;
    public final int index;
    public final boolean streamed;
    public final ArrayList<VideoItem> batches;
    public final List<VideoItem> remaining;

    public LoadResultPoster(long generation, HomeTabView view, ValueTransform callback, MutableInt pendingCount, int index,
                            boolean streamed, ArrayList<VideoItem> batches, List<VideoItem> remaining) {
        this.generation = generation;
        this.view = view;
        this.callback = callback;
        this.pendingCount = pendingCount;
        this.index = index;
        this.streamed = streamed;
        this.batches = batches;
        this.remaining = remaining;
    }

    @Override
    public final void run() {
        HomeTabView view = this.view;
        if (this.generation != view.loadGeneration) {
            return;
        }
        List<VideoItem> rest;
        if (this.streamed) {
            synchronized (this.batches) {
                rest = new ArrayList<>(this.batches);
                this.batches.clear();
            }
        } else {
            rest = this.remaining;
        }
        view.loading = false;
        view.loadingBar.setVisibility(View.GONE);
        int added = view.appendItems(this.index, this.generation, rest);
        if (this.callback != null) {
            this.callback.invoke(Boolean.valueOf(this.pendingCount.value > 0 || added > 0));
        }
    }
}
