package app.core;

/**
 * One callback per kind for the series home view: kinds 0 and 4 hand out the entry and category
 * tabs, 1 and 8 their selected index, 7 the grid's top padding, and the edge kinds move focus
 * (2 and 5 to the sidebar, 3 and 6 to the entry tabs).
 */
public final class PgcCallback implements ItemSource {
    public final PgcHomeView host;
    public final int kind;

    public PgcCallback(PgcHomeView host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return host.getEntryViews();
            case 1:
                return host.currentEntryIndex();
            case 4:
                return host.getCategoryViews();
            case 8:
                return host.categoryIndex;
            case 3:
            case 6:
                host.focusFirstEntry();
                return MediaHelper.UNIT;
            case 7:
                return host.contentGrid.getPaddingTop();
            case 2:
            case 5:
            default:
                host.navigator.invoke();
                return MediaHelper.UNIT;
        }
    }
}
