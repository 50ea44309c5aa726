/*
 * Handles clicks on tab strips, timeline entries and settings labels. The three tab cases share
 * one path: the click is ignored while the view's focus controller is running, a
 * NativeMainActivity context moves its active region to TABS, and then a click on the already
 * selected tab runs that view's own repeat action while any other tab is selected. The timeline
 * case opens a PgcDetailActivity from the entry's JSON, and the settings case shows the category
 * and moves focus back to its label.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.PgcDetailActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One listener whose type picks the action: 0 following tab, 1 feed tab, 2 history sidebar tab, 3
 * PGC timeline item, any other value a settings category label. target and view must have the types cast
 * for that case, or the click throws ClassCastException.
 */
public final class ItemClickListener4 implements View.OnClickListener {
    public final int type;
    public final View target;
    /**
     * Tab index in the tab cases, index into timelineItems in the timeline case, and category
     * index in the settings case.
     */
    public final int position;
    public final View view;

    /**
     * Used for timeline items; the type is fixed to 3 here.
     */
    public ItemClickListener4(PgcHomeView target, int position, LinearLayout view) {
        this.type = 3;
        this.target = target;
        this.position = position;
        this.view = view;
    }

    /**
     * Argument order is target, view, position, then type; target and view are cast differently
     * for each type.
     */
    public ItemClickListener4(View target, View view, int position, int type) {
        this.type = type;
        this.target = target;
        this.view = view;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        NativeMainActivity nativeMainActivity;
        switch (this.type) {
            case 0:
                FollowingView followingView = (FollowingView) this.target;
                View followingTab = this.view;
                // While the tab reorder mode runs the click is dropped entirely, including the active-region
                // change.
                if (followingView.focusController.running) {
                    return;
                }
                Context context = followingTab.getContext();
                // A context of another type only skips the region change; the tab is still
                // handled.
                if (context instanceof NativeMainActivity) {
                    nativeMainActivity = (NativeMainActivity) context;
                } else {
                    nativeMainActivity = null;
                }
                if (nativeMainActivity != null) {
                    nativeMainActivity.setActiveRegion(ActiveRegion.TABS);
                }
                // Clicking the tab already selected calls handleBack instead of selecting it
                // again.
                if (this.position == followingView.selectedTab) {
                    followingView.handleBack();
                    return;
                } else {
                    followingView.selectTab(this.position);
                    return;
                }
            case 1:
                DynamicFeedView feedView = (DynamicFeedView) this.target;
                View feedTab = this.view;
                if (feedView.focusController.running) {
                    return;
                }
                Context context2 = feedTab.getContext();
                if (context2 instanceof NativeMainActivity) {
                    nativeMainActivity = (NativeMainActivity) context2;
                } else {
                    nativeMainActivity = null;
                }
                if (nativeMainActivity != null) {
                    nativeMainActivity.setActiveRegion(ActiveRegion.TABS);
                }
                // On the feed, a repeat click on the current tab refreshes it.
                if (this.position == feedView.currentTab) {
                    feedView.refresh();
                    return;
                } else {
                    feedView.selectTab(this.position);
                    return;
                }
            case 2:
                HistorySidebarView sidebarView = (HistorySidebarView) this.target;
                View sidebarTab = this.view;
                if (sidebarView.getFocusController().running) {
                    return;
                }
                Context context3 = sidebarTab.getContext();
                if (context3 instanceof NativeMainActivity) {
                    nativeMainActivity = (NativeMainActivity) context3;
                } else {
                    nativeMainActivity = null;
                }
                if (nativeMainActivity != null) {
                    nativeMainActivity.setActiveRegion(ActiveRegion.TABS);
                }
                // On the history sidebar, a repeat click calls activateSelected with true.
                if (this.position == sidebarView.selectedTab) {
                    sidebarView.activateSelected(true);
                    return;
                } else {
                    sidebarView.selectTab(this.position);
                    return;
                }
            case 3:
                PgcHomeView pgcHomeView = (PgcHomeView) this.target;
                LinearLayout itemLayout = (LinearLayout) this.view;
                ArrayList timelineItems = pgcHomeView.timelineItems;
                // getOrNull gives null for an index out of range, for example position 5 with
                // three items, and the click then does nothing.
                ItemMarker itemMarker = (ItemMarker) CollectionUtils.getOrNull(this.position, timelineItems);
                if (itemMarker == null) {
                    return;
                }
                JSONObject json = itemMarker.json;
                // Missing ids read as 0; without a positive season_id nothing opens, and
                // episode_id is attached only when positive.
                long seasonId = json.optLong("season_id", 0L);
                long mediaId = json.optLong("media_id", 0L);
                long episodeId = json.optLong("episode_id", 0L);
                if (seasonId <= 0) {
                    return;
                }
                Intent intent = new Intent(itemLayout.getContext(), (Class<?>) PgcDetailActivity.class);
                intent.putExtra("season_id", seasonId);
                intent.putExtra("media_id", mediaId);
                // A missing title or cover is sent as empty text.
                intent.putExtra("title", json.optString("title", ""));
                intent.putExtra("cover", json.optString("cover", ""));
                if (episodeId > 0) {
                    intent.putExtra("episode_id", episodeId);
                }
                itemLayout.getContext().startActivity(intent);
                break;
            default:
                View tabLabel = (TextView) this.target;
                SettingsPanel2 categoryPanel = (SettingsPanel2) this.view;
                Context context4 = tabLabel.getContext();
                if (context4 instanceof NativeMainActivity) {
                    nativeMainActivity = (NativeMainActivity) context4;
                } else {
                    nativeMainActivity = null;
                }
                if (nativeMainActivity != null) {
                    nativeMainActivity.setActiveRegion(ActiveRegion.TABS);
                }
                // The category is shown again even when it is already selected, as long as a
                // content session exists.
                if (categoryPanel.selectedCategory != this.position || categoryPanel.contentSession != null) {
                    categoryPanel.showCategory(this.position);
                }
                // Focus returns to the label only while it is attached to a window.
                if (tabLabel.isAttachedToWindow()) {
                    tabLabel.requestFocus();
                    return;
                }
                return;
        }
    }
}
