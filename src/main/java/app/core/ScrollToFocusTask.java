/*
 * Runnable with two jobs chosen by mode, both acting on a ChapterAdapter. Mode 0 scrolls the
 * adapter's ScrollView just enough to show the selected row, and any other mode runs the adapter's
 * pending scroll once.
 */
package app.core;

import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import java.util.ArrayList;

public final class ScrollToFocusTask implements Runnable {
    public final int mode;
    public final ChapterAdapter host;

    public ScrollToFocusTask(ChapterAdapter adapter, int m) {
        this.mode = m;
        this.host = adapter;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ChapterAdapter host = this.host;
                ScrollView scroll0 = host.scrollView;
                ArrayList rows = host.rows;
                // Nothing happens without a scroll view or when selectedIndex lies outside rows.
                if (scroll0 != null && host.selectedIndex >= 0 && host.selectedIndex < rows.size()) {
                    View row = (View) rows.get(host.selectedIndex);
                    // Offset of the row relative to the scroll view
                    int top = 0;
                    View node = row;
                    // Adds up getTop along the parent chain to get the row's offset inside the
                    // scroll view.
                    while (node != null && node != scroll0) {
                        top += node.getTop();
                        ViewParent p = node.getParent();
                        node = p instanceof View ? (View) p : null;
                    }
                    int bottom = row.getHeight() + top;
                    int scrollY = scroll0.getScrollY();
                    int height2 = scroll0.getHeight();
                    // A row taller than the viewport is aligned at its top. Top 900, height 200,
                    // scrollY 0 and viewport 1000 give bottom 1100 and a scroll to 100. A fully
                    // visible row causes no scroll.
                    if (row.getHeight() > height2) {
                        scroll0.smoothScrollTo(0, top >= 0 ? top : 0);
                    } else if (bottom > scrollY + height2) {
                        scroll0.smoothScrollTo(0, bottom - height2);
                    } else if (top < scrollY) {
                        scroll0.smoothScrollTo(0, top);
                    }
                }
                break;
            default:
                ChapterAdapter host2 = this.host;
                // The flags change before applyScroll, so later runs are skipped until
                // scrollScheduled is cleared.
                if (host2.active && host2.pendingScroll && !host2.scrollScheduled) {
                    host2.scrollScheduled = true;
                    host2.pendingScroll = false;
                    host2.applyScroll();
                }
                break;
        }
    }
}
