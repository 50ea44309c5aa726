package app.core;

/**
 * Told by the history filter bar that one of its filters (type or time) was changed: the chips
 * show the new choice and the history page loads again under it.
 */
public final class FilterCallback implements Action {
    public final HistoryView owner;

    public FilterCallback(HistoryView owner) {
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        HistoryFilterBar bar = owner.localToggleBar;
        if (bar != null) {
            bar.updateSelection();
        }
        owner.reloadAll(true);
        return MediaHelper.UNIT;
    }
}
