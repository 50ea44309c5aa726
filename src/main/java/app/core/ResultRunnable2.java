/*
 * Applies a finished background result to the screen that asked for it, with the branch picked by
 * mode. Mode 0 resets a video card's not-interested state; 1 removes a favorite from a grid; 2
 * adds a posted comment reply to a CommentPanel. Mode 3 merges a page of collection videos into an
 * UpSpaceActivity; 4 merges related videos into a VideoDetailActivity; any other value finishes a
 * favorite-folder save there. Each constructor fixes the mode and what owner, extra and data hold,
 * and run casts them back for that mode. Every branch writes straight into the target's fields and
 * views.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetix.bt.R;
import com.elvetix.bt.UpSpaceActivity;
import com.elvetix.bt.VideoDetailActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResultRunnable2 implements Runnable {

    public final int mode;
    public final Object owner;
    public final Object extra;
    public final boolean success;
    public final Object data;

    /**
     * In mode 2, a null reply marks failure. The success flag instead chooses between inserting
     * the reply into the open reply list (true) and raising the parent's count in the top-level
     * list (false).
     */
    public ResultRunnable2(CommentPanel ctx, JSONObject reply, boolean wasError, JSONObject parent) {
        this.mode = 2;
        this.owner = ctx;
        this.extra = reply;
        this.success = wasError;
        this.data = parent;
    }

    @Override
    public final void run() {
        try {
            switch (this.mode) {
                case 0:
                    VideoItem video = (VideoItem) this.owner;
                    VideoCardView viewHolder = (VideoCardView) this.extra;
                    CardOptionsHelper card = (CardOptionsHelper) this.data;
                    // On success, the video's cached time and playback info are dropped, the
                    // card's overlay is hidden and its onUndoDislike handler is cleared. On
                    // failure, only a toast is shown.
                    if (this.success) {
                        video.cachedAt = 0L;
                        video.playbackInfo = null;
                        viewHolder.pendingRefresh = false;
                        View noInterest = viewHolder.notInterestedOverlay;
                        if (noInterest != null) {
                            noInterest.setVisibility(View.GONE);
                        }
                        viewHolder.onUndoDislike = null;
                        return;
                    }
                    Context hostContext = card.getHostContext();
                    Toast.makeText(hostContext, R.string.common_action_failed, Toast.LENGTH_SHORT).show();
                    return;

                case 1:
                    FavoritesGridView grid = (FavoritesGridView) this.extra;
                    VideoItem videoItem = (VideoItem) this.owner;
                    FolderInfo folder = (FolderInfo) this.data;
                    // Only a successful removal touches the grid, through removeFavoriteItem with
                    // the same video and folder.
                    if (!this.success) {
                        Context ctx = grid.getContext();
                        Toast.makeText(ctx, R.string.common_action_failed, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        grid.removeFavoriteItem(videoItem, folder);
                        Context ctx2 = grid.getContext();
                        Toast.makeText(ctx2, R.string.card_option_removed, Toast.LENGTH_SHORT).show();
                        return;
                    }

                case 2:
                    CommentPanel panel = (CommentPanel) this.owner;
                    JSONObject replyJson = (JSONObject) this.extra;
                    JSONObject parentJson = (JSONObject) this.data;
                    Context ctx3 = panel.activity;
                    int msgRes = R.string.common_action_failed;
                    if (replyJson != null) {
                        msgRes = R.string.comment_reply_success;
                    }
                    Toast.makeText(ctx3, msgRes, Toast.LENGTH_SHORT).show();

                    if (replyJson != null) {
                        panel.release();
                        // The panel's comment count rises for any posted reply, in both list
                        // branches below.
                        panel.commentCount++;
                        if (this.success) {
                            List items = panel.items;
                            int insertIdx = -1;
                            // The new reply goes just before the reply_nav row. Example: rows
                            // reply_parent, a, b, reply_nav give index 3 and push reply_nav to 4.
                            // With no such row, the reply is appended.
                            for (int i = 0; i < items.size(); i++) {
                                if (UtilsKt.areEqual(((CommentItem) items.get(i)).id, "reply_nav")) {
                                    insertIdx = i;
                                    break;
                                }
                            }
                            int navIdx = insertIdx;
                            if (navIdx < 0) {
                                navIdx = items.size();
                            }

                            long rpid = replyJson.optLong("rpid");
                            String id = StringUtils.withPrefix(rpid, "reply_new_");
                            CommentItem newItem = new CommentItem(id, "", null, 0, false, replyJson, null, 0, 0, null, null, 8124);

                            // A copy is edited and then assigned, so the old items list is not
                            // changed in place before resetItems receives the new one.
                            List list = CollectionUtils.toArrayList(panel.items);
                            list.add(navIdx, newItem);
                            panel.items = list;

                            // totalCount counts the open reply list and feeds both the title and
                            // the parent row's rcount below.
                            panel.totalCount++;
                            TextView titleView = panel.titleView;
                            if (titleView != null) {
                                Context ctx4 = panel.activity;
                                titleView.setText(ctx4.getString(R.string.common_replies_count, panel.totalCount));
                            }

                            List items2 = panel.items;
                            CommentItem parentItem = null;
                            for (Object o : items2) {
                                if (UtilsKt.areEqual(((CommentItem) o).id, "reply_parent")) {
                                    parentItem = (CommentItem) o;
                                    break;
                                }
                            }
                            if (parentItem != null) {
                                JSONObject pj = parentItem.json;
                                if (pj != null) {
                                    pj.put("rcount", panel.totalCount);
                                }
                            }

                            // The new reply becomes the selected row and is scrolled to once the
                            // items are reset.
                            panel.selectedIndex = navIdx;
                            List finalItems = panel.items;
                            panel.resetItems(finalItems);
                            panel.scrollToSelected();
                            return;
                        } else {
                            // This branch needs parentJson to be non-null. Example: an rcount of 2
                            // is stored as 3, and the badge is built for 3.
                            int rcount = parentJson.optInt("rcount", 0);
                            parentJson.put("rcount", rcount + 1);
                            // The comment's row is drawn again below with the raised count in its
                            // badge (a pinned comment keeps its pinned badge).
                            List rows = CollectionUtils.toArrayList(panel.items);
                            for (int i = 0; i < rows.size(); i++) {
                                CommentItem row = (CommentItem) rows.get(i);
                                // Rows are matched by identity with parentJson, not by an equal
                                // JSON value.
                                if (row.data == parentJson && !ctx3.getString(R.string.comment_pinned).equals(row.badge)) {
                                    rows.set(i, new CommentItem(row.id, row.title, row.subtitle, row.iconRes, row.selected, row.data,
                                            ctx3.getResources().getQuantityString(R.plurals.comment_reply_count, rcount + 1, rcount + 1),
                                            row.textColor, row.indent, row.action, row.source, 8124));
                                }
                            }
                            panel.items = rows;
                            TextView titleView2 = panel.titleView;
                            if (titleView2 != null) {
                                Context ctx5 = panel.activity;
                                // The title shows commentCount, which was already raised above.
                                titleView2.setText(ctx5.getString(R.string.common_comments_with_count, panel.commentCount));
                            }
                            List items3 = panel.items;
                            panel.resetItems(items3);
                            panel.scrollToSelected();
                            return;
                        }
                    }
                    return;

                case 3:
                    UpSpaceActivity activity = (UpSpaceActivity) this.owner;
                    ValueTransform callback = (ValueTransform) this.extra;
                    JSONObject data = (JSONObject) this.data;
                    int gen = UpSpaceActivity.defaultFlag;
                    // A finishing activity reports false to the callback and returns before the
                    // loading flag, the bar or the cache are touched.
                    if (activity.isFinishing()) {
                        if (callback != null) {
                            callback.invoke(Boolean.FALSE);
                        }
                        return;
                    }
                    activity.collectionVideosLoading = false;
                    View loadingView = activity.loadingBar;
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }

                    // Missing data or a missing archives array leaves an empty page, which still
                    // passes through the merge below.
                    Collection paginatedVideos = EmptyList.INSTANCE;
                    if (data != null) {
                        JSONArray archives = data.optJSONArray("archives");
                        if (archives != null) {
                            ArrayList list = new ArrayList();
                            int count = archives.length();
                            for (int i = 0; i < count; i++) {
                                JSONObject archJson = archives.getJSONObject(i);
                                JSONObject archStat = archJson.optJSONObject("stat");
                                String bvid = archJson.optString("bvid", "");
                                String title = archJson.optString("title", "");
                                String pic = archJson.optString("pic", "");
                                String cover = UpSpaceActivity.normalizeCoverUrl(pic);
                                String upName = activity.upName;
                                String upFace = activity.upFace;
                                long upMid = activity.upMid;
                                long viewCount = archStat != null ? archStat.optLong("view", 0L) : 0L;
                                long danmaku = archStat != null ? archStat.optLong("danmaku", 0L) : 0L;
                                int duration = archJson.optInt("duration", 0);
                                long pubdate = archJson.optLong("pubdate", 0L);
                                long aid = archJson.optLong("aid", 0L);

                                // Only the fields read from the archive and the owner are filled;
                                // every other argument is a default.
                                VideoItem vItem = new VideoItem(
                                    bvid, title, cover, upName, upFace, upMid,
                                    viewCount, danmaku, duration, pubdate, 0L,
                                    aid, null, null, null, null, null, null,
                                    0L, 0, 0, 0, null, null, 0, 0L, 0L, false, false,
                                    0L, null, null, null, false, null, 0, null, null,
                                    0L, null, 0, 0L, 0, null, null, null, null,
                                    false, false, false, 0, -3072, 4194303
                                );
                                list.add(vItem);
                            }
                            paginatedVideos = list;
                        }
                    }

                    // A true flag clears the cached videos first, so the page replaces them
                    // instead of being appended.
                    if (this.success) {
                        activity.collectionVideos.clear();
                    }

                    List cache = activity.collectionVideos;
                    // Videos already in the cache are skipped by bvid. Example: a cache holding A
                    // and a page of A, B adds only B.
                    HashSet existingBvids = new HashSet();
                    for (Object cacheItem : cache) {
                        existingBvids.add(((VideoItem) cacheItem).bvid);
                    }

                    ArrayList uniqueList = new ArrayList();
                    Iterator iterator = paginatedVideos.iterator();
                    while (iterator.hasNext()) {
                        Object item = iterator.next();
                        if (!existingBvids.contains(((VideoItem) item).bvid)) {
                            uniqueList.add(item);
                        }
                    }

                    cache.addAll(uniqueList);

                    boolean moreAvailable = false;
                    if (data != null) {
                        // Without a has_more key, more pages are assumed while this page is
                        // non-empty; with no data the flag is false.
                        moreAvailable = data.optBoolean("has_more", !paginatedVideos.isEmpty());
                    }
                    activity.collectionVideosHasMore = moreAvailable;
                    // The page counter advances after every completed load, even when nothing new
                    // was added.
                    activity.collectionVideosPage++;

                    // The grid is refreshed only while the collection list is shown, and a
                    // replacing load also scrolls back to the top.
                    if (activity.listMode == ListMode.COLLECTION_VIDEOS) {
                        ObservableAdapter adapter = activity.videoAdapter;
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (this.success) {
                            ScreenGridView rs = activity.contentList;
                            if (rs != null) {
                                rs.scrollToPosition(0);
                            }
                        }
                    }

                    if (callback != null) {
                        // The callback gets true only when at least one new video was added.
                        callback.invoke(!uniqueList.isEmpty());
                    }
                    return;

                case 4:
                    VideoDetailActivity detailActivity = (VideoDetailActivity) this.owner;
                    ArrayList itemsList = (ArrayList) this.extra;
                    RelatedVideosPage relatedPage = (RelatedVideosPage) this.data;
                    // The loading flag is cleared before the finishing check, unlike in mode 3.
                    detailActivity.relatedLoading = false;
                    ArrayList stateList = detailActivity.relatedItems;
                    if (detailActivity.isFinishing()) {
                        return;
                    }

                    // The old size marks where new items start and is used for the range insert
                    // below.
                    int startCount = stateList.size();
                    // A true flag replaces the list; otherwise, items whose id is already present
                    // are dropped.
                    if (this.success) {
                        stateList.clear();
                    } else {
                        HashSet ids = new HashSet();
                        for (Object existing : stateList) {
                            ids.add(((RelatedItem) existing).id);
                        }

                        ArrayList filteredList = new ArrayList();
                        Iterator it = itemsList.iterator();
                        while (it.hasNext()) {
                            Object relItem = it.next();
                            if (!ids.contains(((RelatedItem) relItem).id)) {
                                filteredList.add(relItem);
                            }
                        }
                        itemsList = filteredList;
                    }

                    stateList.addAll(itemsList);
                    String nextOffset = relatedPage.nextOffset;
                    detailActivity.relatedCursor = nextOffset;
                    // relatedHasMore is true for any non-empty cursor, and nextOffset must be
                    // non-null here.
                    detailActivity.relatedHasMore = nextOffset.length() > 0;

                    // An empty result leaves the views as they are.
                    if (!stateList.isEmpty()) {
                        View actionContainer = detailActivity.relatedContainer;
                        if (actionContainer != null) {
                            actionContainer.setMinimumHeight(0);
                        }

                        // The section is built on first use. After that, a replacing load
                        // refreshes everything and an append inserts a range; for example, 10
                        // existing and 4 new items give an insert at 10 of 4 items.
                        if (detailActivity.relatedList == null) {
                            detailActivity.buildRelatedSection();
                        } else if (this.success) {
                            ObservableAdapter rootAdapter = detailActivity.relatedAdapter;
                            if (rootAdapter != null) {
                                rootAdapter.notifyDataSetChanged();
                            }
                        } else if (!itemsList.isEmpty()) {
                            ObservableAdapter rootAdapter2 = detailActivity.relatedAdapter;
                            if (rootAdapter2 != null) {
                                rootAdapter2.notifyItemRangeInserted(startCount, itemsList.size());
                            }
                        }
                    }
                    return;

                default:
                    VideoDetailActivity act = (VideoDetailActivity) this.owner;
                    ArrayList folders = (ArrayList) this.extra;
                    OverlayDismisser overlay = (OverlayDismisser) this.data;
                    // The busy flag is cleared on both outcomes.
                    act.actionBusy = false;
                    if (this.success) {
                        // The video counts as favorited when any folder target is checked. An
                        // empty list gives false and the removed toast.
                        boolean inAnyFolder = false;
                        if (!folders.isEmpty()) {
                            for (Object folderTarget : folders) {
                                if (((FocusTarget) folderTarget).checked) {
                                    inAnyFolder = true;
                                    break;
                                }
                            }
                        }
                        act.favorited = inAnyFolder;
                        Context finalCtx = act;
                        String toastMsg = inAnyFolder
                            ? act.getString(R.string.video_detail_favorited)
                            : act.getString(R.string.video_detail_favorite_removed);
                        Toast.makeText(finalCtx, toastMsg, Toast.LENGTH_SHORT).show();

                        LinkedHashSet currentSessions = OverlayDismisser.pendingSessions;
                        // The overlay is dismissed only on success; a failure leaves it open and
                        // shows a toast.
                        overlay.dismiss(true);
                        act.updateActionIconTints();
                        return;
                    }

                    Context ctxFav = act;
                    String errMsg = act.getString(R.string.common_action_failed);
                    Toast.makeText(ctxFav, errMsg, Toast.LENGTH_SHORT).show();
                    return;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public ResultRunnable2(UpSpaceActivity activity, ValueTransform callback, JSONObject data, boolean success) {
        this.mode = 3;
        this.owner = activity;
        this.extra = callback;
        this.data = data;
        this.success = success;
    }

    /**
     * Mode 4 reads list as new related items and data as a RelatedVideosPage. Any other mode reads
     * list as folder targets and data as an OverlayDismisser.
     */
    public ResultRunnable2(VideoDetailActivity activity, boolean success, ArrayList list, Object data, int mode) {
        this.mode = mode;
        this.owner = activity;
        this.success = success;
        this.extra = list;
        this.data = data;
    }

    public ResultRunnable2(boolean success, FavoritesGridView grid, VideoItem video, FolderInfo folder) {
        this.mode = 1;
        this.success = success;
        this.extra = grid;
        this.owner = video;
        this.data = folder;
    }

    /**
     * In mode 0, the card is used only for the host context of the failure toast.
     */
    public ResultRunnable2(boolean success, VideoItem video, VideoCardView viewHolder, CardOptionsHelper card) {
        this.mode = 0;
        this.success = success;
        this.owner = video;
        this.extra = viewHolder;
        this.data = card;
    }

    // Rethrows checked exceptions (e.g. from JSON access) without wrapping them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
