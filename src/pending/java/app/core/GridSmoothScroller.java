/*
 * Smooth scroller for a leanback GridLayoutManager that supplies a unit direction toward a target
 * adapter position.
 */
package app.core;

import android.graphics.PointF;

import androidx.leanback.widget.GridLayoutManager;

public final class GridSmoothScroller extends BaseGridScroller {
    public final GridLayoutManager layoutManager;

    public GridSmoothScroller(GridLayoutManager gridLayoutManager) {
        super(gridLayoutManager);
        this.layoutManager = gridLayoutManager;
    }

    @Override // app.core.BaseGridScroller
    public final PointF computeScrollVectorForPosition(int position) {
        // Returns null while the layout has no children, since there is no first position to
        // compare against.
        int childCount = target.layout.childCount();
        if (childCount == 0) {
            return null;
        }
        GridLayoutManager gridLayoutManager = this.layoutManager;
        int firstPosition = LayoutAccess.positionOf(gridLayoutManager.w(0));
        boolean reversed = (gridLayoutManager.C & 262144) != 0;
        int i = 1;
        // The direction is -1 when the target comes before the first child's position, or after it
        // when bit 262144 of C is set; otherwise it is 1. The vector points along x when s is 0
        // and along y otherwise.
        if (reversed ? position > firstPosition : position < firstPosition) {
            i = -1;
        }
        return gridLayoutManager.s == 0 ? new PointF(i, 0.0f) : new PointF(0.0f, i);
    }
}
