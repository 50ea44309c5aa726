package app.core;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Posted after the dynamic feed's rail scrolled a row into place (kind 0): focuses the row at
 * position once it is laid out. A row still not laid out is left alone.
 */
public final class FocusRequestTask implements Runnable {
    public final DynamicFeedView view;
    public final int position;
    public final int kind;

    public FocusRequestTask(DynamicFeedView view, int position, int kind) {
        this.view = view;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public final void run() {
        RecyclerView.ViewHolder holder = this.view.getRailView().findViewHolderForAdapterPosition(this.position);
        if (holder != null) {
            holder.itemView.requestFocus();
        }
    }
}
