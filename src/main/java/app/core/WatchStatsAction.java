package app.core;

/**
 * The period tab row's D-pad callbacks of the watch statistics page, given the tab's index, picked
 * by kind. Kind 2: down from a tab leaves the tab row (the usual downward move then enters the
 * group list, whose focused group fills the grid again). Kind 3: up from a tab goes to the owner's
 * row above (the history page's tabs, the view's {@code owner}).
 */
public final class WatchStatsAction implements ValueTransform {
    public final WatchStatsView view;
    public final int kind;

    public WatchStatsAction(WatchStatsView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object index) {
        ((Integer) index).intValue();
        switch (this.kind) {
            case 2:
                this.view.tabsFocused = false;
                return MediaHelper.UNIT;
            case 3:
                this.view.owner.invoke();
                return MediaHelper.UNIT;
            default:
                throw new IllegalArgumentException("WatchStatsAction kind " + this.kind);
        }
    }
}
