/*
 * An ItemSource whose invoke runs one HistorySidebarView action, chosen by the type fixed at
 * construction.
 */
package app.core;

public final class SwitchValueSupplier implements ItemSource {
    public final int type;
    public final HistorySidebarView owner;

    public SwitchValueSupplier(HistorySidebarView owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        // Type 0 returns tabViews and type 2 returns the selected tab's index. Every other type,
        // including 1, 3, 4 and unknown values, calls focusSelectedTab and returns
        // MediaHelper.UNIT.
        switch (type) {
            case 0:
                return owner.tabViews;
            case 1:
                owner.focusSelectedTab();
                return MediaHelper.UNIT;
            case 2:
                // An indexOf result of -1 becomes 0; for example, tabIds [a,b,c] with selectedTab
                // c gives 2, and a missing tab gives 0.
                int index = owner.tabIds.indexOf(owner.selectedTab);
                return index < 0 ? 0 : index;
            case 3:
                owner.focusSelectedTab();
                return MediaHelper.UNIT;
            case 4:
                owner.focusSelectedTab();
                return MediaHelper.UNIT;
            default:
                owner.focusSelectedTab();
                return MediaHelper.UNIT;
        }
    }
}
