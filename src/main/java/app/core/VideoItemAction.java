/*
 * Dispatches one callback onto a HomeTabView, choosing the branch by actionId. Ids 0 and 5 move
 * focus to the subtitle view or the tabs, and 1 and 6 reload or switch tabs. Id 4 asks for more
 * items, and 3 opens a video. Id 2 and every id above 6 share the shake branch. Case 3 expects a
 * VideoItem, and every other case expects an Integer index. Every branch returns MediaHelper.UNIT.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import android.content.Intent;
import android.view.View;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.VideoDetailActivity;

public final class VideoItemAction implements ValueTransform {
    public final int actionId;
    public final HomeTabView target;

    public VideoItemAction(HomeTabView homeTabView, int i) {
        this.actionId = i;
        this.target = homeTabView;
    }

    @Override // app.core.ActionFunction
    public final Object invoke(Object obj) {
        switch (this.actionId) {
            case 0:
                ((Integer) obj).intValue();
                // A visible subtitle view takes focus first; otherwise focusTabLater moves focus
                // back to the tab. The unboxed value goes unused, but the cast still throws on an
                // argument that is not an Integer.
                if (this.target.subtitleView.getVisibility() == 0) {
                    this.target.subtitleView.requestFocus();
                } else {
                    this.target.focusTabLater();
                }
                return MediaHelper.UNIT;
            case 1: {
                int index = ((Integer) obj).intValue();
                // Choosing the tab that is already shown reloads it; any other index switches
                // tabs.
                if (index == this.target.currentIndex) {
                    this.target.reloadCurrentTab();
                } else {
                    this.target.selectTab(index);
                }
                return MediaHelper.UNIT;
            }
            case 2: {
                int index = ((Integer) obj).intValue();
                // Shakes only when nothing is loading and the index is the current tab.
                if (!this.target.loading && index == this.target.currentIndex) {
                    this.target.focusController.startShake();
                }
                return MediaHelper.UNIT;
            }
            case 3:
                HomeTabView homeTabView = this.target;
                VideoItem videoItem = (VideoItem) obj;
                UtilsKt.checkParameterIsNotNull("video", videoItem);
                long aid = videoItem.aid;
                String bvid = videoItem.bvid;
                ScreenGridView screenGridView = homeTabView.videoGrid;
                // Stores the adapter position of the focused grid item in pendingPage. Nothing is
                // stored when no view has focus or the focused view is not inside an item.
                View findFocus = screenGridView.findFocus();
                ViewHolder viewHolder = null;
                if (findFocus != null) {
                    View itemView = screenGridView.findContainingItemView(findFocus);
                    if (itemView != null) {
                        viewHolder = screenGridView.getChildViewHolder(itemView);
                    }
                    if (viewHolder != null) {
                        homeTabView.pendingPage = viewHolder.getAdapterPosition();
                    }
                }
                int tabIndex = homeTabView.currentIndex;
                String sourceToken = null;
                // With no tab at currentIndex, the token stays null and no source_token extra is
                // added.
                TabKind tabKind = (TabKind) ListUtils.getOrNull(tabIndex, homeTabView.tabs);
                if (tabKind != null) {
                    String string = homeTabView.getContext().getString(tabKind.getLabelRes());
                    UtilsKt.checkNotNullParam("getString(...)", string);
                    // Section tabs get null as the third argument; any other tab gets a
                    // ClickAction2 for the same index.
                    MediaSource2 source = new MediaSource2(string, new ActionTask4(homeTabView, tabIndex, 0), !homeTabView.sectionTabs.contains(tabKind) ? new ClickAction2(tabIndex, 1, homeTabView) : null);
                    sourceToken = PlayUrlCache.cachePlayUrl(source);
                    // The token is added to the view's cleanupKeys.
                    homeTabView.cleanupKeys.add(sourceToken);
                }
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                Intent intent;
                // The preference chooses the screen. The detail screen gets the item's metadata,
                // while the player gets only the ids and cid. Both get the token when one was
                // made.
                if (AppPrefs.isVideoDetailBeforePlay()) {
                    intent = new Intent(homeTabView.getContext(), VideoDetailActivity.class);
                    intent.putExtra("bvid", bvid);
                    intent.putExtra("aid", aid);
                    intent.putExtra("title", videoItem.title);
                    intent.putExtra("pic", videoItem.pic);
                    intent.putExtra("owner_name", videoItem.ownerName);
                    intent.putExtra("owner_face", videoItem.ownerFace);
                    intent.putExtra("owner_mid", videoItem.ownerMid);
                    intent.putExtra("view", videoItem.view);
                    intent.putExtra("danmaku", videoItem.danmaku);
                    intent.putExtra("duration", videoItem.duration);
                    if (sourceToken != null) {
                        intent.putExtra("source_token", sourceToken);
                    }
                } else {
                    intent = new Intent(homeTabView.getContext(), NativePlayerActivity.class);
                    intent.putExtra("bvid", bvid);
                    intent.putExtra("aid", aid);
                    intent.putExtra("cid", videoItem.cid);
                    if (sourceToken != null) {
                        intent.putExtra("source_token", sourceToken);
                    }
                }
                homeTabView.getContext().startActivity(intent);
                return MediaHelper.UNIT;
            case 4:
                // Passes the boxed index to maybeLoadMore unchanged.
                HomeTabView.maybeLoadMore(this.target, (Integer) obj);
                return MediaHelper.UNIT;
            case 5:
                ((Integer) obj).intValue();
                if (this.target.subtitleView.getVisibility() == 0) {
                    this.target.subtitleView.requestFocus();
                } else {
                    this.target.focusTabLater();
                }
                return MediaHelper.UNIT;
            case 6: {
                int index = ((Integer) obj).intValue();
                if (index == this.target.currentIndex) {
                    this.target.reloadCurrentTab();
                } else {
                    this.target.selectTab(index);
                }
                return MediaHelper.UNIT;
            }
            // Any id above 6 lands here and repeats case 2.
            default: {
                int index = ((Integer) obj).intValue();
                if (!this.target.loading && index == this.target.currentIndex) {
                    this.target.focusController.startShake();
                }
                return MediaHelper.UNIT;
            }
        }
    }
}
