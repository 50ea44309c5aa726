package app.core;

/**
 * The watch statistics page's delayed fill (kind 0): posted 200ms after a group row takes the
 * focus, it shows the videos of the group selected then in the grid. A selection outside the
 * current groups shows nothing new.
 */
public final class SelectTask implements Runnable {
    public final WatchStatsView view;
    public final int kind;

    public SelectTask(WatchStatsView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        WatchStatsView view = this.view;
        Object group = CollectionUtils.getOrNull(view.selectedIndex, view.items);
        if (group != null) {
            view.populateItems((CommentGroup) group);
        }
    }
}
