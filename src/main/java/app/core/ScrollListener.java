package app.core;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Scroll listener of the search page's ALL view (kind 0): when the view is scrolled to within one
 * screen of its end, the layout's end callback loads the next page (BlurContainer.loadMoreAll
 * ignores the call while a page is loading or none is left).
 */
public final class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    public final int kind;
    public final SearchResultLayout layout;

    public ScrollListener(int kind, SearchResultLayout layout) {
        this.kind = kind;
        this.layout = layout;
    }

    @Override
    public final void onScrollChanged() {
        SearchResultLayout layout = this.layout;
        View content = layout.container;
        if (content.getHeight() == 0) {
            return;
        }
        int height = layout.getHeight();
        if (content.getBottom() - (layout.getScrollY() + height) <= height) {
            layout.keyHandler2.invoke();
        }
    }
}
