package app.core;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that grows with its content up to maxHeightPx and scrolls beyond it (the
 * favourite-folder, follow-group and quality lists). A max height of 0 or less means no cap.
 */
public final class ScrollContainer extends ScrollView {
    public int maxHeightPx;

    public ScrollContainer(Context context) {
        super(context);
    }

    public final void setMaxHeightPx(int maxHeightPx) {
        this.maxHeightPx = maxHeightPx;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int max = this.maxHeightPx;
        if (max > 0) {
            int size = View.MeasureSpec.getSize(heightMeasureSpec);
            int mode = View.MeasureSpec.getMode(heightMeasureSpec);
            int limit = mode == View.MeasureSpec.UNSPECIFIED ? max : Math.min(size, max);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(limit, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
