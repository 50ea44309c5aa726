/*
 * Lays out its children in a single horizontal row, sizing each one from the matching entry of
 * items, scaled to a target size. onMeasure sums the children's widths at targetSize. If they
 * overflow the width left after padding and gaps, it shrinks the target in proportion so the row
 * fits. It then measures each child exactly and records the tallest height. onLayout uses that
 * recorded height to center each child vertically while placing the children left to right with
 * spacing between. items must hold one ImageInfo per child, in child order.
 */
package app.core;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public final class FlowLayout2 extends LinearLayout {
    /**
     * Tallest child height from the last measure pass. onLayout centers children against it, so it
     * is only correct after onMeasure has run.
     */
    public int measuredHeight;
    public final int spacing;
    public final int targetSize;
    public final ArrayList items;

    public FlowLayout2(int spacing, int targetSize, ArrayList items, Activity activity) {
        super(activity);
        this.spacing = spacing;
        this.targetSize = targetSize;
        this.items = items;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int paddingLeft = getPaddingLeft();
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View childAt = getChildAt(index);
            int rowHeight = this.measuredHeight;
            int paddingTop = getPaddingTop();
            int childHeight = childAt.getMeasuredHeight();
            // Children are centered vertically in the row
            int childTop = ((rowHeight - childHeight) / 2) + paddingTop;
            childAt.layout(paddingLeft, childTop, childAt.getMeasuredWidth() + paddingLeft, childHeight + childTop);
            paddingLeft += childAt.getMeasuredWidth() + this.spacing;
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ArrayList arrayList = this.items;
        int childCount = getChildCount();
        if (childCount == 0) {
            setMeasuredDimension(0, 0);
            return;
        }
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int availableWidth = size - getPaddingLeft() - getPaddingRight();
        int gapCount = childCount - 1;
        int spacing = this.spacing;
        int totalSpacing = gapCount * spacing;
        int contentWidth = availableWidth - totalSpacing;
        // Keeps at least one pixel per child, so the shrink ratio stays positive when padding and
        // gaps use up all the width.
        if (contentWidth < childCount) {
            contentWidth = childCount;
        }
        int totalWidth = 0;
        for (int index = 0; index < childCount; index++) {
            totalWidth += ((Number) ChapterAdapter.scaledSize(this.targetSize, (ImageInfo) arrayList.get(index)).first).intValue();
        }
        int itemSize = this.targetSize;
        // Shrink all items proportionally when they do not fit in one row
        if (totalWidth > contentWidth) {
            // Example: target 100, scaled widths summing to 600 and content width 300 give a size
            // of 50. The result is floored at 1.
            int scaledSize = (int) ((float) itemSize * contentWidth / totalWidth);
            itemSize = scaledSize < 1 ? 1 : scaledSize;
        }
        int usedWidth = 0;
        int maxHeight = 0;
        for (int index = 0; index < childCount; index++) {
            SaveResult scaled = ChapterAdapter.scaledSize(itemSize, (ImageInfo) arrayList.get(index));
            int width = ((Number) scaled.first).intValue();
            int height = ((Number) scaled.second).intValue();
            // 1073741824 is MeasureSpec.EXACTLY, which forces each child to its scaled size.
            getChildAt(index).measure(MeasureSpec.makeMeasureSpec(width, 1073741824), MeasureSpec.makeMeasureSpec(height, 1073741824));
            usedWidth += width;
            if (height > maxHeight) {
                maxHeight = height;
            }
        }
        this.measuredHeight = maxHeight;
        // The reported width is the sum of the widths actually used plus the gaps, which can be
        // less than the available width. resolveSize then applies the parent's limits.
        setMeasuredDimension(View.resolveSize(getPaddingLeft() + (usedWidth + totalSpacing) + getPaddingRight(), widthMeasureSpec), View.resolveSize(getPaddingBottom() + getPaddingTop() + maxHeight, heightMeasureSpec));
    }
}
