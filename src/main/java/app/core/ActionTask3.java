/*
 * Runs one of several actions on a ManagerPanelView, picked by the mode fixed at construction.
 * Mode 0 returns real data, the grid's top padding. Every other mode acts on the panel and then
 * returns MediaHelper.UNIT.
 */
package app.core;

public final class ActionTask3 implements ItemSource {
    public final int mode;
    public final ManagerPanelView owner;

    public ActionTask3(ManagerPanelView managerPanelView, int i) {
        this.mode = i;
        this.owner = managerPanelView;
    }

    @Override // app.core.ItemSource
    public final Object invoke() {
        // Modes 1 to 3 all reload with false. Modes 4 and 6 hand focus to the sidebar callback.
        // Mode 5, and any value outside 0 to 6, focuses the manage button.
        switch (this.mode) {
            case 0:
                return this.owner.grid.getPaddingTop();
            case 1:
                this.owner.reload(false);
                return MediaHelper.UNIT;
            case 2:
                this.owner.reload(false);
                return MediaHelper.UNIT;
            case 3:
                this.owner.reload(false);
                return MediaHelper.UNIT;
            case 4:
                this.owner.sidebarFocusCallback.invoke();
                return MediaHelper.UNIT;
            case 5:
                this.owner.manageButton.requestFocus();
                return MediaHelper.UNIT;
            case 6:
                this.owner.sidebarFocusCallback.invoke();
                return MediaHelper.UNIT;
            default:
                this.owner.manageButton.requestFocus();
                return MediaHelper.UNIT;
        }
    }
}
