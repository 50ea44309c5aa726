/*
 * Runnable that smooth-scrolls a ScrollView toward a given child view. Kind 0 scrolls only as far
 * as needed to show the whole view. Any other kind centres the view in the viewport, and the
 * scroll target never goes below 0.
 */
package app.core;

import android.view.View;
import android.widget.ScrollView;

public final class ScrollAdjuster implements Runnable {
    public final int kind;
    public final View view;
    public final ScrollView scrollView;

    public ScrollAdjuster(View view, ScrollView scrollView, int kind) {
        this.kind = kind;
        this.view = view;
        this.scrollView = scrollView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int scrollTarget;
        switch (this.kind) {
            case 0:
                View view = this.view;
                int top = view.getTop();
                int bottom = view.getBottom();
                ScrollView scrollView = this.scrollView;
                int scrollY = scrollView.getScrollY();
                int viewportBottom = scrollView.getHeight() + scrollY;
                // With scrollY 100 and height 500 the visible range is 100 to 600. A view with top
                // 50 scrolls to 50; a view with bottom 700 scrolls to 200. A view already fully
                // visible causes no scroll.
                if (top < scrollY) {
                    scrollView.smoothScrollTo(0, top);
                    return;
                } else if (bottom > viewportBottom) {
                    scrollView.smoothScrollTo(0, bottom - scrollView.getHeight());
                    return;
                } else {
                    return;
                }
            default:
                View view2 = this.view;
                int center = view2.getTop() + (view2.getHeight() / 2);
                ScrollView scrollView2 = this.scrollView;
                // With view top 50 and height 100 the centre is 100. In a 400-high ScrollView that
                // gives 100 - 200 = -100, which is clamped to 0.
                int centeredTop = center - (scrollView2.getHeight() / 2);
                if (centeredTop >= 0) {
                    scrollTarget = centeredTop;
                } else {
                    scrollTarget = 0;
                }
                scrollView2.smoothScrollTo(0, scrollTarget);
                return;
        }
    }
}
