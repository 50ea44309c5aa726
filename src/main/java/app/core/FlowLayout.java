/*
 * Children are laid out in wrapped rows in two passes. onMeasure runs the wrap rule to size the
 * view, and onLayout runs the same rule to place each child, so the two must break lines at the
 * same child. Changing the gaps through the setters asks for a new layout.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to a new line when the next one does not fit the
 * width (filter chips, search history chips). hGap is the space between two children of a line,
 * vGap between two lines. Gone children take no space.
 */
public final class FlowLayout extends ViewGroup {
    public int hGap;
    public int vGap;

    public FlowLayout(Context context) {
        super(context);
    }

    /** With the gaps given (the settings chip groups; kind 0 is the only kind). */
    public FlowLayout(int hGap, int vGap, Context context, int kind) {
        super(context);
        this.hGap = hGap;
        this.vGap = vGap;
    }

    public final void setHGap(int gap) {
        this.hGap = gap;
        requestLayout();
    }

    public final void setVGap(int gap) {
        this.vGap = gap;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED width never wraps, so every visible child stays on one line.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        boolean firstLine = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A line breaks only once it holds a child, so a child wider than maxWidth gets a line
            // of its own instead of an empty line. Example: with maxWidth 100, hGap 8 and widths
            // 60 then 40, 60 + 8 + 40 = 108 > 100, so the 40 starts line two.
            if (lineWidth > 0 && lineWidth + this.hGap + w > maxWidth) {
                // vGap is counted only between lines, never above the first.
                height += (firstLine ? 0 : this.vGap) + lineHeight;
                firstLine = false;
                usedWidth = Math.max(usedWidth, lineWidth);
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? this.hGap : 0) + w;
            lineHeight = Math.max(lineHeight, h);
        }
        // This closes the last open line; with no visible children, width and height stay at
        // padding only.
        if (lineWidth > 0) {
            height += (firstLine ? 0 : this.vGap) + lineHeight;
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // x already holds the previous child's right edge plus hGap, so this test is the same
            // as onMeasure's lineWidth + hGap + w > maxWidth.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + this.vGap;
                lineHeight = 0;
            }
            // Children are top-aligned within their line.
            child.layout(x, y, x + w, y + h);
            x += w + this.hGap;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
