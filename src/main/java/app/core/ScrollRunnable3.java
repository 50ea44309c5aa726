/*
 * Scrolls a PgcDetailActivity container so that a given view comes into sight. The constructor's
 * argument order picks the mode: (view, activity) sets kind 0, which scrolls the vertical
 * contentScroll, and (activity, view) sets kind 1, which scrolls the horizontal pagerScroll. Each
 * run reads the activity's scroll fields fresh, so it uses whatever views exist when it executes.
 */
package app.core;

import android.graphics.Rect;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.elvetix.bt.PgcDetailActivity;

public final class ScrollRunnable3 implements Runnable {

    public final int kind;
    public final View view;
    public final PgcDetailActivity activity;

    public ScrollRunnable3(View view, PgcDetailActivity activity) {
        kind = 0;
        this.view = view;
        this.activity = activity;
    }

    public ScrollRunnable3(PgcDetailActivity activity, View view) {
        kind = 1;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ScrollView contentScroll = activity.contentScroll;
                // contentScroll is reread and rechecked before each use, and a null value is
                // reported through throwUninitialized.
                if (contentScroll == null) UtilsKt.throwUninitialized("contentScroll");
                // Views not inside contentScroll are ignored.
                if (!BiliUtil.isDescendantOf(view, contentScroll)) return;
                Rect rect = new Rect();
                Rect itemRect = rect;
                view.getDrawingRect(itemRect);
                contentScroll = activity.contentScroll;
                if (contentScroll == null) UtilsKt.throwUninitialized("contentScroll");
                // Converts the view's rect into contentScroll's coordinates so it can be compared
                // with scrollY.
                contentScroll.offsetDescendantRectToMyCoords(view, itemRect);
                contentScroll = activity.contentScroll;
                if (contentScroll == null) UtilsKt.throwUninitialized("contentScroll");
                int scrollY = contentScroll.getScrollY();
                contentScroll = activity.contentScroll;
                if (contentScroll == null) UtilsKt.throwUninitialized("contentScroll");
                int scrollHeight = contentScroll.getHeight();

                Integer scrollTargetY = null;
                // Example with scrollY 500 and height 800 (visible range 500 to 1300): an item top
                // of 300 targets 300, an item bottom of 1400 targets 600, and an item fully inside
                // leaves the target null, so no scroll happens.
                if (itemRect.top < scrollY) {
                    scrollTargetY = itemRect.top;
                } else if (itemRect.bottom > scrollY + scrollHeight) {
                    scrollTargetY = itemRect.bottom - scrollHeight;
                }

                // Moves of one pixel or less are skipped.
                if (scrollTargetY == null || Math.abs(scrollTargetY - scrollY) <= 1) return;
                contentScroll = activity.contentScroll;
                if (contentScroll == null) UtilsKt.throwUninitialized("contentScroll");
                // The dx term also brings the horizontal offset back to 0.
                contentScroll.smoothScrollBy(0 - contentScroll.getScrollX(), scrollTargetY - contentScroll.getScrollY());
                return;
            }

            default: {
                HorizontalScrollView pagerScroll = activity.pagerScroll;
                // A missing pager gives 0 for both the offset and the width.
                int scrollX = pagerScroll != null ? pagerScroll.getScrollX() : 0;
                pagerScroll = activity.pagerScroll;
                int scrollWidth = pagerScroll != null ? pagerScroll.getWidth() : 0;
                if (view.getRight() > scrollX + scrollWidth) {
                    pagerScroll = activity.pagerScroll;
                    if (pagerScroll != null) {
                        // Puts the view's right edge in view with a gap of 8 times the screen
                        // scale.
                        int rightTarget = view.getRight() - scrollWidth + (int) (PgcDetailActivity.getScreenScale() * 8);
                        pagerScroll.smoothScrollTo(rightTarget, 0);
                    }
                } else if (view.getLeft() < scrollX) {
                    pagerScroll = activity.pagerScroll;
                    if (pagerScroll != null) {
                        int leftTarget = view.getLeft() - (int) (PgcDetailActivity.getScreenScale() * 8);
                        // The left target is clamped at 0 because the gap could push it negative.
                        int clampedLeft = leftTarget < 0 ? 0 : leftTarget;
                        pagerScroll.smoothScrollTo(clampedLeft, 0);
                    }
                }
                return;
            }
        }
    }
}
