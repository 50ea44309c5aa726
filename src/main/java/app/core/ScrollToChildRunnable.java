package app.core;

import android.view.View;
import android.widget.ScrollView;

/**
 * Posted after layout: scrolls the ScrollView the least distance that brings the child (a row of
 * the ScrollView's content) fully into view. Kind 0 is CardOptionsHelper's highlighted row.
 */
public final class ScrollToChildRunnable implements Runnable {
    public final View child;
    public final ScrollView scrollView;
    public final int kind;

    public ScrollToChildRunnable(View child, ScrollView scrollView, int kind) {
        this.child = child;
        this.scrollView = scrollView;
        this.kind = kind;
    }

    @Override
    public final void run() {
        int top = this.child.getTop();
        int bottom = this.child.getBottom();
        int scrollY = this.scrollView.getScrollY();
        int visible = this.scrollView.getHeight() - this.scrollView.getPaddingTop() - this.scrollView.getPaddingBottom();
        if (top < scrollY) {
            this.scrollView.smoothScrollTo(0, top);
        } else if (bottom > scrollY + visible) {
            this.scrollView.smoothScrollTo(0, bottom - visible);
        }
    }
}
