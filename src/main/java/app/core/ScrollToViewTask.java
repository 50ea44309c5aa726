package app.core;

import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Scrolls the interactive path bar so that the node {@code view} stands in its middle (posted, so
 * it runs with the bar laid out).
 */
public final class ScrollToViewTask implements Runnable {
    public final View view;
    public final HorizontalScrollView scrollView;

    public ScrollToViewTask(View view, HorizontalScrollView scrollView) {
        this.view = view;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        int center = view.getLeft() + view.getWidth() / 2;
        scrollView.smoothScrollTo(Math.max(0, center - scrollView.getWidth() / 2), 0);
    }
}
