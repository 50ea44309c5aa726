/*
 * Wraps one operation on a HomeTabView as an Action selected by kind, so other code can read tab
 * state or move focus through a single invoke() call; reads return the value and all other kinds
 * return MediaHelper.UNIT.
 */
package app.core;

import android.view.View;

public final class HomeTabAction implements Action, ItemSource {
    public final int kind;
    public final HomeTabView host;

    public HomeTabAction(HomeTabView homeTabView, int i) {
        this.kind = i;
        this.host = homeTabView;
    }

    @Override
    public final Object invoke() {
        // Kinds 0, 1 and 7 read state, 3 and 8 move focus to the subtitle view, 4 and 9 to the
        // rollback button, and every other kind invokes the home page callbacks (sidebar focus).
        switch (kind) {
            case 0:
                // Returns the boxed current tab index; kind 1 returns the grid's top padding in
                // pixels.
                return this.host.currentIndex;
            case 1:
                return this.host.videoGrid.getPaddingTop();
            case 2:
                this.host.callbacks.invoke();
                return MediaHelper.UNIT;
            case 3:
                HomeTabView homeTabView = this.host;
                View subtitleView = homeTabView.subtitleView;
                // A visibility of 0 is View.VISIBLE; when the subtitle view is hidden or gone,
                // focus falls back to the current tab instead.
                if (subtitleView.getVisibility() == 0) {
                    subtitleView.requestFocus();
                } else {
                    homeTabView.focusCurrentTab();
                }
                return MediaHelper.UNIT;
            case 4:
                View view = this.host.rollbackButton;
                // The rollback button may be absent; when it is null or not visible nothing
                // happens and focus stays where it was.
                if (view != null && view.getVisibility() == 0) {
                    view.requestFocus();
                }
                return MediaHelper.UNIT;
            case 5:
                this.host.callbacks.invoke();
                return MediaHelper.UNIT;
            case 6:
                this.host.callbacks.invoke();
                return MediaHelper.UNIT;
            case 7:
                // Returns the same reference the host holds in tabViews.
                return this.host.tabViews;
            case 8:
                HomeTabView homeTabView2 = this.host;
                View subtitleView2 = homeTabView2.subtitleView;
                if (subtitleView2.getVisibility() == 0) {
                    subtitleView2.requestFocus();
                } else {
                    homeTabView2.focusCurrentTab();
                }
                return MediaHelper.UNIT;
            case 9:
                View view2 = this.host.rollbackButton;
                if (view2 != null && view2.getVisibility() == 0) {
                    view2.requestFocus();
                }
                return MediaHelper.UNIT;
            default:
                this.host.callbacks.invoke();
                return MediaHelper.UNIT;
        }
    }
}
