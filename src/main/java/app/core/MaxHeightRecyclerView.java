/*
 * A RecyclerView whose measured height can be capped at maxHeightPx; a value of zero or less
 * leaves measuring to the parent's spec.
 */
package app.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elvetix.bt.VideoDetailActivity;

public final class MaxHeightRecyclerView extends RecyclerView {
    public int maxHeightPx;

    public final int getMaxHeightPx() {
        return this.maxHeightPx;
    }

    @Override
    public final void onMeasure(int i, int i2) {
        int size;
        if (this.maxHeightPx > 0) {
            // Integer.MIN_VALUE is MeasureSpec.AT_MOST, so the list shrinks to its content but
            // never grows past the cap, whatever the parent allows.
            size = View.MeasureSpec.makeMeasureSpec(this.maxHeightPx, Integer.MIN_VALUE);
        } else {
            size = i2;
        }
        super.onMeasure(i, size);
    }

    public final void setMaxHeightPx(int i) {
        this.maxHeightPx = i;
    }

    public MaxHeightRecyclerView(VideoDetailActivity videoDetailActivity) {
        super(videoDetailActivity, null);
    }
}
