package app.core;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ObservableAdapter {

    /**
     * The notify methods only forward to observable.
     */
    public final aG observable = new aG();

    public abstract yG onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(yG holder, int position);

    public abstract int getItemCount();

    /**
     * Always 1, and getItemViewType returns 0 unless it is overridden.
     */
    public final int viewTypeCount;

    public ObservableAdapter() {
        viewTypeCount = 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    public void onViewRecycled(yG holder) {
    }

    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    }

    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    }

    public final void notifyDataSetChanged() {
        observable.a();
    }

    public final void notifyItemChanged(int position) {
        // This changes one item with a null payload.
        observable.c(position, 1, null);
    }

    public final void notifyItemRangeChanged(int positionStart, int itemCount) {
        observable.d(positionStart, itemCount);
    }
}
