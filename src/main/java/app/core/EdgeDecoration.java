package app.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elvetix.bt.UpSpaceActivity;

/**
 * Scroll listener of the user page's content grid: scrolling down until the last row shows loads
 * the next page of what the grid lists; in locate mode, scrolling up until the first row shows
 * loads the newer videos. The numbered video pages are left to the page bar.
 */
public final class EdgeDecoration extends RecyclerView.OnScrollListener {
    public final UpSpaceActivity activity;
    public final int columns;

    public EdgeDecoration(UpSpaceActivity activity, int columns) {
        this.activity = activity;
        this.columns = columns;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int count = adapter != null ? adapter.getItemCount() : 0;
        // A layout pass reports dy 0 and an empty grid has no edge, so neither loads.
        if (dy == 0 || count == 0) {
            return;
        }
        int first = -1;
        int last = -1;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int position = recyclerView.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            if (first == -1 || position < first) first = position;
            if (position > last) last = position;
        }
        if (last == -1) {
            return;
        }
        int rowSize = columns < 1 ? 1 : columns;
        UpSpaceActivity a = activity;
        if (dy < 0) {
            if (first < rowSize && a.listMode == ListMode.VIDEOS && a.locateMode) {
                a.loadLocateMore(true, null);
            }
            return;
        }
        // The last row is in view: with 20 items in 4 columns, position 16 or later.
        if (last < count - rowSize) {
            return;
        }
        ListMode mode = a.listMode;
        if (mode == ListMode.DYNAMICS) {
            if (a.dynamicsMore) a.loadDynamics(false);
        } else if (mode == ListMode.COLLECTION_LIST) {
            if (a.collectionListHasMore) a.loadCollectionList(false);
        } else if (mode == ListMode.COLLECTION_VIDEOS) {
            if (a.collectionVideosHasMore) a.loadCollectionVideos(false, null);
        } else if (mode == ListMode.SAVED_LIST) {
            a.loadSavedList(false);
        } else if (mode == ListMode.SAVED_VIDEOS) {
            a.loadSavedItems(false, null);
        } else if (mode == ListMode.VIDEOS && a.locateMode) {
            a.loadLocateMore(false, null);
        }
    }
}
