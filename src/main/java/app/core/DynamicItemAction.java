/*
 * Handles the callbacks of a dynamic feed view, with the handler chosen by the mode given at
 * construction. Mode 0 opens a video item: from a non-video tab it goes to a detail activity, and
 * from tab 0 it goes to the video detail or native player screen. Mode 1 passes a position to the
 * feed's load-more check, mode 2 answers page requests, and mode 3 moves focus. Mode 4 activates
 * the tab entry at an index, and every other mode shakes the focus controller when the focused
 * entry is the selected tab. Each branch returns MediaHelper.UNIT, and the type of obj depends on
 * the mode.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvetix.bt.DynamicDetailActivity;
import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;
import com.elvetix.bt.VideoDetailActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DynamicItemAction implements ValueTransform {
    /**
     * Selects the branch of invoke: 0 to 4 have their own handlers, and every other value falls to
     * the default branch.
     */
    public final int mode;
    public final DynamicFeedView feedView;

    public DynamicItemAction(DynamicFeedView dynamicFeedView, int mode) {
        this.mode = mode;
        this.feedView = dynamicFeedView;
    }

    @Override
    public final Object invoke(Object obj) {
        // Default comment type. It is kept only for tab 2 when the item carries no type of its own
        // and is overwritten in every other case.
        int commentType = 12;
        DynamicFeedView dynamicFeedView = this.feedView;
        switch (this.mode) {
            case 0:
                VideoItem itemListener = (VideoItem) obj;
                UtilsKt.checkParameterIsNotNull("video", itemListener);
                long aid = itemListener.aid;
                long danmaku = itemListener.danmaku;
                String ownerFace = itemListener.ownerFace;
                String ownerName = itemListener.ownerName;
                String title = itemListener.title;
                String bvid = itemListener.bvid;
                // Any tab other than 0 opens DynamicDetailActivity; tab 0 takes the playback path
                // in the else branch.
                if (dynamicFeedView.currentTab != 0) {
                    Context context = dynamicFeedView.getContext();
                    Intent detailIntent = new Intent(dynamicFeedView.getContext(), (Class<?>) DynamicDetailActivity.class);
                    String forwardVideoTitle = itemListener.dynamicForwardVideoTitle;
                    String emoteMap = itemListener.dynamicEmoteMap;
                    detailIntent.putExtra("title", title);
                    detailIntent.putExtra("author_name", ownerName);
                    detailIntent.putExtra("author_face", ownerFace);
                    detailIntent.putExtra("desc", itemListener.dynamicDesc);
                    // The images are copied into a new ArrayList because putStringArrayListExtra
                    // takes an ArrayList.
                    detailIntent.putStringArrayListExtra("images", new ArrayList(itemListener.dynamicImages));
                    detailIntent.putExtra("pubdate", Preconditions.formatRelativeTime(itemListener.pubdate));
                    detailIntent.putExtra("like_text", itemListener.getViewCountText());
                    detailIntent.putExtra("comment_text", String.valueOf(danmaku));
                    detailIntent.putExtra("comment_oid", itemListener.dynamicCommentOid);
                    int itemCommentType = itemListener.dynamicCommentType;
                    // A nonzero type on the item wins. Otherwise tab 1, and any tab other than 2,
                    // gives 11, while tab 2 keeps 12. For example, type 0 on tab 2 sends 12, type
                    // 0 on tab 3 sends 11, and type 17 sends 17 on any tab.
                    if (itemCommentType != 0) {
                        commentType = itemCommentType;
                    } else {
                        int tab = dynamicFeedView.currentTab;
                        if (tab == 1) {
                            commentType = 11;
                        } else if (tab != 2) {
                            commentType = 11;
                        }
                    }
                    detailIntent.putExtra("comment_type", commentType);
                    detailIntent.putExtra("image_width", itemListener.dynamicImageWidth);
                    detailIntent.putExtra("image_height", itemListener.dynamicImageHeight);
                    detailIntent.putExtra("dynamic_id", bvid);
                    // On tab 2 the same id is also sent as opus_id, unless it starts with "cv".
                    if (dynamicFeedView.currentTab == 2 && !StringUtils3.startsWith(bvid, "cv", false)) {
                        detailIntent.putExtra("opus_id", bvid);
                    }
                    // An empty emote map or an empty forward title is left out of the intent
                    // instead of being sent as an empty string.
                    if (emoteMap.length() > 0) {
                        detailIntent.putExtra("emote_map", emoteMap);
                    }
                    if (forwardVideoTitle.length() > 0) {
                        detailIntent.putExtra("forward_video_title", forwardVideoTitle);
                    }
                    context.startActivity(detailIntent);
                } else {
                    // Remember which grid item had focus before leaving the feed
                    ScreenGridView grid = dynamicFeedView.gridView;
                    // The adapter position of the focused grid item is stored in
                    // lastFocusedPosition. Nothing is stored when no view has focus or the focused
                    // view is not inside an item.
                    View focused = grid.findFocus();
                    String sourceToken = null;
                    if (focused != null) {
                        View itemView = grid.findContainingItemView(focused);
                        RecyclerView.ViewHolder holder;
                        if (itemView == null) {
                            holder = null;
                        } else {
                            holder = grid.getChildViewHolder(itemView);
                        }
                        if (holder != null) {
                            dynamicFeedView.lastFocusedPosition = holder.getPosition();
                        }
                    }
                    if (dynamicFeedView.currentTab == 0) {
                        String tabTitle = dynamicFeedView.getContext().getString(R.string.dynamic_tab_video);
                        UtilsKt.checkNotNullParam("getString(...)", tabTitle);
                        // The source wraps the tab title, a FeedViewAction in mode 7 and a mode-2
                        // DynamicItemAction, so the player can request more items from this feed
                        // through case 2. The returned token is kept in cachedImageUrls and passed
                        // on as source_token.
                        sourceToken = PlayUrlCache.cachePlayUrl(new MediaSource2(tabTitle, new FeedViewAction(dynamicFeedView, 7), new DynamicItemAction(dynamicFeedView, 2)));
                        dynamicFeedView.cachedImageUrls.add(sourceToken);
                    }
                    AppPrefs appPrefs = AppPrefs.INSTANCE;
                    Intent intent;
                    // The preference chooses between the video detail screen, which gets the full
                    // item summary, and the native player, which gets only bvid, cid and aid.
                    if (AppPrefs.isVideoDetailBeforePlay()) {
                        intent = new Intent(dynamicFeedView.getContext(), (Class<?>) VideoDetailActivity.class);
                        intent.putExtra("bvid", bvid);
                        intent.putExtra("title", title);
                        intent.putExtra("pic", itemListener.pic);
                        intent.putExtra("owner_name", ownerName);
                        intent.putExtra("owner_face", ownerFace);
                        intent.putExtra("owner_mid", itemListener.ownerMid);
                        intent.putExtra("view", itemListener.view);
                        intent.putExtra("danmaku", danmaku);
                        intent.putExtra("duration", itemListener.duration);
                        intent.putExtra("aid", aid);
                        if (sourceToken != null) {
                            intent.putExtra("source_token", sourceToken);
                        }
                    } else {
                        intent = new Intent(dynamicFeedView.getContext(), (Class<?>) NativePlayerActivity.class);
                        intent.putExtra("bvid", bvid);
                        intent.putExtra("cid", itemListener.cid);
                        intent.putExtra("aid", aid);
                        if (sourceToken != null) {
                            intent.putExtra("source_token", sourceToken);
                        }
                    }
                    dynamicFeedView.getContext().startActivity(intent);
                }
                return MediaHelper.UNIT;
            case 1:
                DynamicFeedView.loadMoreIfNeeded(dynamicFeedView, (Integer) obj);
                return MediaHelper.UNIT;
            case 2:
                ActionFunction onDone = (ActionFunction) obj;
                UtilsKt.checkParameterIsNotNull("onDone", onDone);
                // Only tab 0 with no load running calls fetchPage, with onDone as its callback; in
                // every other case onDone gets false at once.
                if (dynamicFeedView.currentTab == 0) {
                    if (dynamicFeedView.loading) {
                        onDone.invoke(Boolean.FALSE);
                    } else {
                        dynamicFeedView.fetchPage(dynamicFeedView.currentTab, false, false, false, (ValueTransform) onDone);
                    }
                } else {
                    onDone.invoke(Boolean.FALSE);
                }
                return MediaHelper.UNIT;
            case 3:
                DynamicFeedView.focusRailOrGrid(dynamicFeedView);
                return MediaHelper.UNIT;
            case 4:
                List list = dynamicFeedView.tabFocusables();
                // getOrNull returns null for an out-of-range index, so a stale index does nothing.
                View view = (View) CollectionsKt.getOrNull((Integer) obj, list);
                if (view != null) {
                    // The rail toggle is one of the focusables but has no category, so it is
                    // handled before the tab lookup.
                    if (view == dynamicFeedView.railToggle) {
                        dynamicFeedView.toggleRail();
                    } else {
                        List list2 = dynamicFeedView.tabViews;
                        // The view's position in tabViews is used as its index into tabDefs, and
                        // getOrNull gives null when that index falls outside tabDefs.
                        DynamicCategory dynamicCategory = (DynamicCategory) CollectionsKt.getOrNull(CollectionsKt.indexOfList(list2, view), dynamicFeedView.tabDefs);
                        if (dynamicCategory != null) {
                            int sourceIndex = dynamicCategory.sourceIndex;
                            // Activating the tab that is already shown refreshes it; any other tab
                            // is selected by its sourceIndex.
                            if (sourceIndex == dynamicFeedView.currentTab) {
                                dynamicFeedView.refresh();
                            } else {
                                dynamicFeedView.selectTab(sourceIndex);
                            }
                        }
                    }
                }
                return MediaHelper.UNIT;
            default:
                List list3 = dynamicFeedView.tabFocusables();
                View railView = (View) CollectionsKt.getOrNull((Integer) obj, list3);
                // The rail toggle and out-of-range indices are ignored, and nothing happens while
                // a load is running.
                if (railView != null && railView != dynamicFeedView.railToggle) {
                    List list4 = dynamicFeedView.tabViews;
                    int iIndexOfList = CollectionsKt.indexOfList(list4, railView);
                    if (!dynamicFeedView.loading) {
                        // Position of the currently selected tab, or -1 when none matches
                        int currentIndex = 0;
                        // Linear scan for the first category whose sourceIndex equals currentTab.
                        // For example, sourceIndex values 0, 2, 1 with currentTab 1 give
                        // currentIndex 2.
                        Iterator it = dynamicFeedView.tabDefs.iterator();
                        while (true) {
                            if (it.hasNext()) {
                                Object next = it.next();
                                if (((DynamicCategory) next).sourceIndex == dynamicFeedView.currentTab) {
                                    break;
                                }
                                currentIndex++;
                            } else {
                                currentIndex = -1;
                                break;
                            }
                        }
                        // The shake happens only when the focused entry is the selected tab, for
                        // example tabViews position 2 in the example above.
                        if (iIndexOfList == currentIndex) {
                            dynamicFeedView.focusController.startShake();
                        }
                    }
                }
                return MediaHelper.UNIT;
        }
    }
}
