/*
 * Answers RecyclerView layout measurements along one axis, so the same caller code can work
 * horizontally or vertically. Orientation 0 reads left, right, width and horizontal padding; every
 * other value reads top, bottom, height and vertical padding. Each method is a single switch over
 * the fixed orientation. It forwards to the layout manager and adds or subtracts the child's
 * margins, and the layout manager supplies all the numbers.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView;
import android.graphics.Rect;
import android.view.View;

public final class LayoutHelper {
    /**
     * 0 for horizontal and 1 for vertical via create; the constructor itself accepts any value and
     * treats nonzero as vertical.
     */
    public final int orientation;
    public int cache;
    public final Rect tmpRect;
    public final RecyclerView.LayoutManager layoutManager;

    public LayoutHelper(RecyclerView.LayoutManager layoutManager, int orientation) {
        this.orientation = orientation;
        // 0x80000000 is Integer.MIN_VALUE.
        this.cache = 0x80000000;
        this.tmpRect = new Rect();
        this.layoutManager = layoutManager;
    }

    /**
     * Rejects anything other than 0 or 1 with IllegalArgumentException; both accepted values are
     * built the same way.
     */
    public static LayoutHelper create(RecyclerView.LayoutManager layoutManager, int orientation) {
        switch (orientation) {
            case 0:
                return new LayoutHelper(layoutManager, orientation);
            case 1:
                return new LayoutHelper(layoutManager, orientation);
            default:
                throw new IllegalArgumentException("invalid orientation");
        }
    }

    /**
     * End edge including decoration and the trailing margin. Example: decorated right 300 and
     * rightMargin 8 give 308.
     */
    public final int getDecoratedEndWithMargins(View view) {
        switch (this.orientation) {
            case 0: {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                return this.layoutManager.getDecoratedRight(view) + params.rightMargin;
            }
            default: {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                return this.layoutManager.getDecoratedBottom(view) + params.bottomMargin;
            }
        }
    }

    /**
     * Returns the child's full extent along the axis, not a position: decorated measured size plus
     * both margins, e.g. width 200 with margins 8 and 8 gives 216.
     */
    public final int getDecoratedStartWithMargins(View view) {
        switch (this.orientation) {
            case 0: {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                int startPadding = this.layoutManager.getDecoratedMeasuredWidth(view) + params.leftMargin;
                return startPadding + params.rightMargin;
            }
            default: {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                int startPadding = this.layoutManager.getDecoratedMeasuredHeight(view) + params.topMargin;
                return startPadding + params.bottomMargin;
            }
        }
    }

    /**
     * The same extent measured across the axis: height for orientation 0, width otherwise.
     */
    public final int getOppositeDecoratedStart(View view) {
        switch (this.orientation) {
            case 0: {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                int startPadding = this.layoutManager.getDecoratedMeasuredHeight(view) + params.topMargin;
                return startPadding + params.bottomMargin;
            }
            default: {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                int startPadding = this.layoutManager.getDecoratedMeasuredWidth(view) + params.leftMargin;
                return startPadding + params.rightMargin;
            }
        }
    }

    /**
     * Start edge including decoration, minus the leading margin.
     */
    public final int getMarginStart(View view) {
        switch (this.orientation) {
            case 0: {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                return this.layoutManager.getDecoratedLeft(view) - params.leftMargin;
            }
            default: {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                return this.layoutManager.getDecoratedTop(view) - params.topMargin;
            }
        }
    }

    public final int getTotalSpace() {
        switch (this.orientation) {
            case 0: {
                return this.layoutManager.getWidth();
            }
            default: {
                return this.layoutManager.getHeight();
            }
        }
    }

    /**
     * Position where content ends: full size minus trailing padding, e.g. width 1080 with right
     * padding 40 gives 1040.
     */
    public final int getRemainingSpace() {
        switch (this.orientation) {
            case 0: {
                return this.layoutManager.getWidth() - this.layoutManager.getPaddingRight();
            }
            default: {
                return this.layoutManager.getHeight() - this.layoutManager.getPaddingBottom();
            }
        }
    }

    /**
     * Returns the trailing padding (right or bottom), not the leading one.
     */
    public final int getStartPadding() {
        switch (this.orientation) {
            case 0: {
                return this.layoutManager.getPaddingRight();
            }
            default: {
                return this.layoutManager.getPaddingBottom();
            }
        }
    }

    /**
     * Returns the layout manager's measure mode for this axis, not a coordinate.
     */
    public final int getStart() {
        switch (this.orientation) {
            case 0: {
                return this.layoutManager.getWidthMode();
            }
            default: {
                return this.layoutManager.getHeightMode();
            }
        }
    }

    /**
     * Leading padding, the position where content starts.
     */
    public final int getStartAfterPadding() {
        switch (this.orientation) {
            case 0: {
                return this.layoutManager.getPaddingLeft();
            }
            default: {
                return this.layoutManager.getPaddingTop();
            }
        }
    }

    /**
     * Space for content between both paddings, e.g. 1080 - 40 - 40 = 1000.
     */
    public final int getTotalSpaceAfterPadding() {
        switch (this.orientation) {
            case 0: {
                return (this.layoutManager.getWidth() - this.layoutManager.getPaddingLeft()) - this.layoutManager.getPaddingRight();
            }
            default: {
                return (this.layoutManager.getHeight() - this.layoutManager.getPaddingTop()) - this.layoutManager.getPaddingBottom();
            }
        }
    }

    /**
     * Reads the child's bounds after its view transforms, with decoration insets included. tmpRect
     * is reused as scratch, so each call overwrites it.
     */
    public final int getDecoratedEnd(View view) {
        switch (this.orientation) {
            case 0: {
                this.layoutManager.getTransformedBoundingBox(view, true, this.tmpRect);
                return this.tmpRect.right;
            }
            default: {
                this.layoutManager.getTransformedBoundingBox(view, true, this.tmpRect);
                return this.tmpRect.bottom;
            }
        }
    }

    /**
     * Same as getDecoratedEnd, but for the leading side.
     */
    public final int getDecoratedStart(View view) {
        switch (this.orientation) {
            case 0: {
                this.layoutManager.getTransformedBoundingBox(view, true, this.tmpRect);
                return this.tmpRect.left;
            }
            default: {
                this.layoutManager.getTransformedBoundingBox(view, true, this.tmpRect);
                return this.tmpRect.top;
            }
        }
    }

    /**
     * Moves every attached child by delta pixels along the axis; negative values move toward the
     * start.
     */
    public final void offsetChildren(int delta) {
        switch (this.orientation) {
            case 0:
                this.layoutManager.offsetChildrenHorizontal(delta);
                break;
            default:
                this.layoutManager.offsetChildrenVertical(delta);
                break;
        }
    }
}
