/*
 * Runnable that puts focus on the item at position 0 of a RecyclerView, using one of two lookups
 * chosen by the index it was built with; if no view exists there yet, nothing happens.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elvetix.bt.NativeMainActivity;

import java.util.Set;

// Moves focus to the first item of the list.
public final class FocusRequester implements Runnable {
    /**
     * Selects the lookup: 0 asks the layout manager for the view at position 0, and any other
     * value asks the RecyclerView for the view holder at layout position 0.
     */
    public final int index;
    public final RecyclerView view;

    public FocusRequester(RecyclerView recyclerView, int i) {
        this.index = i;
        this.view = recyclerView;
    }

    @Override
    public final void run() {
        int i = this.index;
        RecyclerView recyclerView = this.view;
        switch (i) {
            case 0:
                // A RecyclerView with no layout manager yet returns null here, so the run ends
                // without moving focus.
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    View findViewAt = layoutManager.findViewByPosition(0);
                    if (findViewAt != null) {
                        findViewAt.requestFocus();
                        return;
                    }
                    return;
                }
                return;
            default:
                Set set = NativeMainActivity.preloadTabIndices;
                ViewHolder G = recyclerView.findViewHolderForLayoutPosition(0);
                View view = G != null ? G.itemView : null;
                if (view != null) {
                    view.requestFocus();
                    return;
                }
                return;
        }
    }
}
