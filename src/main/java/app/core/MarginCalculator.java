/*
 * Reads child edges and parent limits from a RecyclerView layout manager along one axis:
 * orientation 0 uses the horizontal left and right values, and any other value uses the vertical
 * top and bottom ones. Child positions include item decorations and layout margins.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public final class MarginCalculator {

    public final RecyclerView.LayoutManager helper;

    public final int orientation;

    public MarginCalculator(RecyclerView.LayoutManager helper, int i) {
        this.orientation = i;
        this.helper = helper;
    }

    /**
     * Outer end edge of a child: its decorated right (or bottom) edge pushed out by the end
     * margin, e.g. right 300 plus margin 8 gives 308.
     */
    public final int getEndMargin(View view) {
        switch (this.orientation) {
            case 0:
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                return this.helper.getDecoratedRight(view) + layoutParams.rightMargin;
            default:
                RecyclerView.LayoutParams layoutParams2 = (RecyclerView.LayoutParams) view.getLayoutParams();
                return this.helper.getDecoratedBottom(view) + layoutParams2.bottomMargin;
        }
    }

    public final int getStartMargin(View view) {
        switch (this.orientation) {
            case 0:
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                // The start margin is subtracted, because the outer start edge lies before the
                // decorated edge.
                return this.helper.getDecoratedLeft(view) - layoutParams.leftMargin;
            default:
                RecyclerView.LayoutParams layoutParams2 = (RecyclerView.LayoutParams) view.getLayoutParams();
                return this.helper.getDecoratedTop(view) - layoutParams2.topMargin;
        }
    }

    /**
     * Coordinate where usable space ends: the full width or height minus end padding, e.g. 1080 -
     * 24 = 1056.
     */
    public final int getRemainingSpace() {
        switch (this.orientation) {
            case 0:
                RecyclerView.LayoutManager layout = this.helper;
                return layout.getWidth() - layout.getPaddingRight();
            default:
                RecyclerView.LayoutManager layout2 = this.helper;
                return layout2.getHeight() - layout2.getPaddingBottom();
        }
    }

    public final int getTotalSpace() {
        switch (this.orientation) {
            case 0:
                return this.helper.getPaddingLeft();
            default:
                return this.helper.getPaddingTop();
        }
    }
}
