package app.core;

/**
 * The page chosen in the history page's page-jump dialog (ActionRunner kind 10, 100 items a
 * page): the grid selects the first item of that page, or the last item when the page is past the
 * end.
 */
public final class BlanaDiscoveryListener implements ValueTransform {
    public final HistoryView host;

    public BlanaDiscoveryListener(HistoryView host) {
        this.host = host;
    }

    @Override
    public final Object invoke(Object page) {
        int count = this.host.currentItems().size();
        if (count > 0) {
            int index = Math.max(0, (((Number) page).intValue() - 1) * 100);
            this.host.gridView.selectPosition(Math.min(index, count - 1), true);
        }
        return MediaHelper.UNIT;
    }
}
