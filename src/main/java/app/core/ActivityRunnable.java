/*
 * Runs one of several UI callbacks on a main activity, chosen by the action code given at
 * construction. Some actions chain to others. Action 0 posts action 4 onto the content container,
 * so a focus change is followed by a pending search. Action 3 schedules action 6 on the UI thread,
 * so an update check is followed by a badge refresh.
 */
package app.core;

import android.view.View;
import android.widget.FrameLayout;

import com.elvetix.bt.NativeMainActivity;

/** Activity Runnable callbacks (mode-specific behavior). */
public final class ActivityRunnable implements Runnable {
    public final NativeMainActivity activity;
    public final int action;

    public ActivityRunnable(NativeMainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (action) {
            // A null sidebar array throws before anything is focused, and a null content container
            // throws after the focus request. The sidebar array needs at least eight items.
            case 0: {
                FrameLayout[] sidebarItems = activity.sidebarItems;
                if (sidebarItems == null) {
                    UtilsKt.throwUninitialized("sidebarItems");
                    throw null;
                }
                sidebarItems[7].requestFocus();
                View contentContainer = activity.contentContainer;
                if (contentContainer == null) {
                    UtilsKt.throwUninitialized("contentContainer");
                    throw null;
                }
                // Posting defers the pending search to a later pass of the container's message
                // queue, after this run returns.
                contentContainer.post(new ActivityRunnable(activity, 4));
                break;
            }
            case 2: {
                View view = activity.tabViews[1];
                DynamicFeedView dynamicFeedView = view instanceof DynamicFeedView ? (DynamicFeedView) view : null;
                if (dynamicFeedView != null) {
                    dynamicFeedView.bindRailBadges();
                }
                break;
            }
            case 3: {
                try {
                    InstallerHelper.INSTANCE.checkForUpdate(activity);
                } finally {
                    activity.runOnUiThread(new ActivityRunnable(activity, 6));
                }
                break;
            }
            case 4: {
                String keyword = activity.pendingSearchKeyword;
                if (keyword != null) {
                    // The keyword is cleared before searching, so a later action 4 does not repeat
                    // it. If tab 7 is not a search screen, the keyword is dropped without a
                    // search.
                    activity.pendingSearchKeyword = null;
                    View view = activity.tabViews[7];
                    BlurContainer searchScreen = view instanceof BlurContainer ? (BlurContainer) view : null;
                    if (searchScreen != null) {
                        searchScreen.performSearch(keyword);
                    }
                }
                break;
            }
            case 6: {
                activity.updateCheckStarted = false;
                activity.refreshSettingsBadge(true);
                break;
            }
            // Any code without its own case, such as 7 or -1, lays out the sidebar.
            default: {
                activity.layoutSidebarItems();
                break;
            }
            case 1: {
                View followingTabView = activity.tabViews[2];
                FollowingView followingScreen = followingTabView instanceof FollowingView ? (FollowingView) followingTabView : null;
                if (followingScreen != null) {
                    followingScreen.syncBadges();
                }
                View view = activity.tabViews[1];
                DynamicFeedView dynamicFeed = view instanceof DynamicFeedView ? (DynamicFeedView) view : null;
                if (dynamicFeed != null) {
                    dynamicFeed.bindRailBadges();
                    break;
                }
                break;
            }
            case 5: {
                activity.refreshBadges();
                break;
            }
        }
    }
}
