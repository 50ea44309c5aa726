/*
 * RecyclerView that caps its measured height at maxHeightPx when that is positive; zero or less
 * leaves the parent's spec untouched.
 */
package app.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elvetix.bt.PgcDetailActivity;

public final class MaxHeightRecyclerView2 extends RecyclerView {
    public int maxHeightPx;

    public MaxHeightRecyclerView2(PgcDetailActivity pgcDetailActivity) {
        super(pgcDetailActivity, null);
    }

    public final int getMaxHeightPx() {
        return this.maxHeightPx;
    }

    @Override
    public final void onMeasure(int i, int i2) {
        int i3 = this.maxHeightPx;
        if (i3 > 0) {
            // Integer.MIN_VALUE is the value of MeasureSpec.AT_MOST, so the list may grow up to i3
            // pixels; the parent's height spec is replaced, not combined.
            i2 = View.MeasureSpec.makeMeasureSpec(i3, Integer.MIN_VALUE);
        }
        super.onMeasure(i, i2);
    }

    public final void setMaxHeightPx(int i) {
        this.maxHeightPx = i;
    }
}
