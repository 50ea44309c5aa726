/*
 * Places children left to right and wraps to a new row when the next child would pass the
 * available width, with hGap between children in a row and vGap between rows. onMeasure and
 * onLayout walk the children the same way: onMeasure takes the full width offered and adds up the
 * row heights, and onLayout puts each child at its running position.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;

import com.elvetix.bt.PgcDetailActivity;

public final class FlowLayout3 extends ViewGroup {
    public int hGap;
    public int vGap;

    public FlowLayout3(PgcDetailActivity pgcDetailActivity) {
        super(pgcDetailActivity);
    }

    public final int getHGap() {
        return this.hGap;
    }

    public final int getVGap() {
        return this.vGap;
    }

    public final void onLayout(boolean z, int i, int i2, int i3, int i4) {
        int i5 = i3 - i;
        int childCount = getChildCount();
        int i6 = 0;
        int i7 = 0;
        int i8 = 0;
        for (int i9 = 0; i9 < childCount; i9++) {
            View childAt = getChildAt(i9);
            // An overflowing child starts a new row, and y moves down by the tallest height of the
            // row just ended plus vGap.
            if (childAt.getMeasuredWidth() + i6 > i5) {
                i7 += this.vGap + i8;
                i6 = 0;
                i8 = 0;
            }
            childAt.layout(i6, i7, childAt.getMeasuredWidth() + i6, childAt.getMeasuredHeight() + i7);
            // The gap is added after every child; with width 100, hGap 10 and children 40 wide,
            // they go at x 0 and 50, and the third wraps because 100 + 40 > 100.
            i6 += childAt.getMeasuredWidth() + this.hGap;
            i8 = Math.max(i8, childAt.getMeasuredHeight());
        }
    }

    public final void onMeasure(int i, int i2) {
        int size = MeasureSpec.getSize(i);
        int childCount = getChildCount();
        int i3 = 0;
        int i4 = 0;
        int i5 = 0;
        for (int i6 = 0; i6 < childCount; i6++) {
            View childAt = getChildAt(i6);
            measureChild(childAt, i, i2);
            if (childAt.getMeasuredWidth() + i4 > size) {
                i3 += this.vGap + i5;
                i5 = 0;
                i4 = i5;
            }
            i4 += childAt.getMeasuredWidth() + this.hGap;
            i5 = Math.max(i5, childAt.getMeasuredHeight());
        }
        // Height is the offsets of all earlier rows plus the tallest child of the last row; width
        // is the spec size whatever its mode.
        setMeasuredDimension(size, i3 + i5);
    }

    public final void setHGap(int i) {
        this.hGap = i;
    }

    public final void setVGap(int i) {
        this.vGap = i;
    }
}
