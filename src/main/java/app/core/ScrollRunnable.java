package app.core;

/**
 * Posted after the search page's ALL view changes: kind 1 (new sections) scrolls back to the top;
 * kind 0 (a page appended to the video section) checks the scroll end again, so a short list keeps
 * loading.
 */
public final class ScrollRunnable implements Runnable {
    public final SearchResultLayout layout;
    public final int kind;

    public ScrollRunnable(SearchResultLayout layout, int kind) {
        this.layout = layout;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            layout.scrollTo(0, 0);
        }
        layout.scrollListener.onScrollChanged();
    }
}
