/*
 * Base RecyclerView adapter that keeps subclasses to a single view type and supplies empty attach,
 * detach and recycle hooks.
 */
package app.core;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The app's adapter base, joined to androidx's RecyclerView.Adapter; the notify methods and the
 * observable are the library's.
 */
public abstract class ObservableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract int getItemCount();

    /**
     * Always 1, matching getItemViewType's single type 0.
     */
    public final int viewTypeCount;

    public ObservableAdapter() {
        viewTypeCount = 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * These hooks are empty, so subclasses override only what they need and need not call super.
     */
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
    }

    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    }

    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    }
}
