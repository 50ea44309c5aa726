/*
 * Zero-argument callback bound to one FollowingView, where type, fixed at construction, picks what
 * invoke does: run the owner's dataSource, move focus to the header or a tab, load another page,
 * or read back the tab labels, the feed's top padding or the selected tab index. Actions that only
 * have side effects return MediaHelper.UNIT, and queries return their value.
 */
package app.core;

public final class ActionDispatcher3 implements ItemSource {
    public final int type;
    public final FollowingView owner;

    public ActionDispatcher3(FollowingView followingView, int i) {
        this.type = i;
        this.owner = followingView;
    }

    @Override // app.core.ItemSource
    public final Object invoke() {
        switch (this.type) {
            case 0:
                this.owner.dataSource.invoke();
                return MediaHelper.UNIT;
            case 1:
                this.owner.focusHeader();
                return MediaHelper.UNIT;
            case 2:
                FollowingView followingView = this.owner;
                // Loads more only while the view reports more data and no load is running, so
                // repeated triggers during a load start nothing.
                if (followingView.hasMore && !followingView.loading) {
                    followingView.reload(false, false);
                }
                return MediaHelper.UNIT;
            case 3:
                this.owner.dataSource.invoke();
                return MediaHelper.UNIT;
            case 4:
                this.owner.dataSource.invoke();
                return MediaHelper.UNIT;
            case 5:
                return this.owner.tabLabels;
            case 6:
                this.owner.focusTab();
                return MediaHelper.UNIT;
            case 7:
                this.owner.focusTab();
                return MediaHelper.UNIT;
            case 8:
                this.owner.focusTab();
                return MediaHelper.UNIT;
            case 9:
                return Integer.valueOf(this.owner.feedList.getPaddingTop());
            // Any type outside 0 to 9 lands here and returns the selected tab's position in
            // tabIds; a tab that is absent (indexOf gives -1) is reported as 0.
            default:
                FollowingView followingView2 = this.owner;
                int iIndexOf = followingView2.tabIds.indexOf(followingView2.selectedTab);
                return Integer.valueOf(iIndexOf < 0 ? 0 : iIndexOf);
        }
    }
}
