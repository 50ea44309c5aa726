/*
 * Tracks where the next item view comes from while a RecyclerView layout is filled: position is
 * the adapter position to fill, and direction is the step applied to it. nextView either draws
 * from the recycler and steps position by direction, or, when scrapViews is set, picks the
 * matching scrap view. In that case it uses findClosestChild to move position to the next scrap
 * view ahead.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import java.util.List;

public final class LayoutCursor {
    public int position;
    public int lastPosition;
    public int direction;
    public int count;
    public int index;
    public int offset;
    public int firstOffset;
    public int limit;
    public int scrollAmount;
    public List scrapViews;
    public boolean hasMore;
    public boolean active;

    public LayoutCursor() {
        active = true;
        offset = 0;
        index = 0;
        scrapViews = null;
    }

    // Moves position to the nearest non-removed scrap view ahead in the layout direction, or -1 if there is none.
    public final void findClosestChild(View child) {
        View closest = null;
        int i = Integer.MAX_VALUE;
        int size = scrapViews.size();
        for (int viewIndex = 0; viewIndex < size; viewIndex = 1 + viewIndex) {
            View view = ((ItemViewHolder) scrapViews.get(viewIndex)).itemView;
            RecyclerView.LayoutParams lp2 = (RecyclerView.LayoutParams) view.getLayoutParams();
            if (view != child) {
                if (!lp2.isItemRemoved()) {
                    // This is the distance ahead in the layout direction, and a negative value
                    // means behind. Example: position 5, direction 1 and scrap views at 4, 7 and 9
                    // give -1, 2 and 4, so 7 is chosen. With direction -1 they give 1, -2 and -4,
                    // so 4 is chosen.
                    int d = (lp2.getViewLayoutPosition() - this.position) * this.direction;
                    if (d >= 0 && d < i) {
                        i = d;
                        closest = view;
                        // A distance of 0 cannot be beaten, so the scan stops there.
                        if (d == 0) {
                            break;
                        }
                    }
                }
            }
        }
        if (closest == null) {
            this.position = -1;
        } else {
            this.position = ((RecyclerView.LayoutParams) closest.getLayoutParams()).getViewLayoutPosition();
        }
    }

    // Takes the view for the current position from the scrap list when one is set, otherwise from the recycler.
    public final View nextView(RecyclerView.Recycler recycler) {
        if (scrapViews != null) {
            int count = scrapViews.size();
            int i = 0;
            View itemView;
            while (true) {
                if (i >= count) {
                    itemView = null;
                    break;
                }
                itemView = ((ItemViewHolder) scrapViews.get(i)).itemView;
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                // Removed items are skipped. If no scrap view matches position, null is returned
                // and position is left unchanged.
                if (!layoutParams.isItemRemoved() && position == layoutParams.getViewLayoutPosition()) {
                    break;
                }
                i++;
            }
            if (itemView == null) {
                return null;
            }
            findClosestChild(itemView);
            return itemView;
        }
        View itemView2 = recycler.getViewForPosition(position);
        position += direction;
        return itemView2;
    }
}
