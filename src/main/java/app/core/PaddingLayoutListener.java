/*
 * A global layout listener that keeps content below the header of a PgcHomeView. On each layout
 * pass it takes the header height plus four scaled units as the top padding. Mode 0 puts this on
 * the timeline layout when it exists, setting every other side to zero. Any other mode changes
 * only the content grid's top padding and keeps its sides and bottom.
 */
package app.core;

import android.view.View;
import android.view.ViewTreeObserver;

public final class PaddingLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int mode;
    public final PgcHomeView owner;

    public PaddingLayoutListener(PgcHomeView pgcHomeView, int i) {
        this.mode = i;
        this.owner = pgcHomeView;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        switch (this.mode) {
            case 0:
                PgcHomeView pgcHomeView = this.owner;
                // The extra gap is truncated to an int; for example, scale 2.5 adds 10 px.
                int height = pgcHomeView.headerLayout.getHeight() + ((int) (pgcHomeView.scale * 4));
                View view = pgcHomeView.timelineLayout;
                if (view != null) {
                    view.setPadding(0, height, 0, 0);
                    return;
                }
                return;
            default:
                PgcHomeView pgcHomeView2 = this.owner;
                int height2 = pgcHomeView2.headerLayout.getHeight() + ((int) (pgcHomeView2.scale * 4));
                View view2 = pgcHomeView2.contentGrid;
                // Writes only when the value differs; for example, header 120 and scale 2 give
                // 128, which is set once and then skipped on later passes.
                if (view2.getPaddingTop() != height2) {
                    view2.setPadding(view2.getPaddingLeft(), height2, view2.getPaddingRight(), view2.getPaddingBottom());
                    return;
                }
                return;
        }
    }
}
