/*
 * Carries the outcome of one background operation back to a view. The constructor used sets kind,
 * and kind picks the branch of run. The three object slots and two flags hold different things per
 * kind: a favorites panel with a move-or-copy result, a related-videos request for the player
 * activity, a timeline page for a LoginFrameLayout, or a video page for a ContentGridPanel. The
 * related-videos branch does its own fetch and then posts a RelatedListUpdater to the activity's
 * main handler. The page branches reset the loading state, run and clear the pending callback,
 * then replace or merge the list and refresh the adapter.
 */
package app.core;

import android.view.View;
import android.widget.Toast;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public final class AsyncUpdateTask implements Runnable {
    /**
     * Branch selector for run: 0 is a favorites result, 1 related videos, 2 a timeline page and 3
     * a grid page, which run reaches through its default case. Only the constructors set it.
     */
    public final int kind;
    /**
     * First object slot: the panel or frame for kinds 0, 2 and 3, and the requested bvid for kind
     * 1.
     */
    public final Object first;
    public final boolean firstFlag;
    public final boolean secondFlag;
    /**
     * Second and third slots: kind 0 holds the VideoItem and target folder, kind 1 the request
     * type and activity, kind 2 the new items and offset, and kind 3 the response JSON and new
     * items.
     */
    public final Object second;
    public final Object third;

    /**
     * Kind 0: success goes in firstFlag, and shouldRemoveSource in secondFlag chooses between a
     * move and a copy.
     */
    public AsyncUpdateTask(FavoritesGridView panel, boolean success, boolean shouldRemoveSource, VideoItem videoItem, FolderInfo targetFolder) {
        this.kind = 0;
        this.first = panel;
        this.firstFlag = success;
        this.secondFlag = shouldRemoveSource;
        this.second = videoItem;
        this.third = targetFolder;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                FavoritesGridView panel = (FavoritesGridView) first;
                VideoItem videoItem = (VideoItem) second;
                FolderInfo targetFolder = (FolderInfo) third;
                boolean success = this.firstFlag;
                boolean shouldRemoveSource = this.secondFlag;
                // A detached panel gets neither the removal nor a toast, so a result that arrives
                // after the panel is gone is dropped.
                if (panel.isAttachedToWindow()) {
                    if (success) {
                        if (shouldRemoveSource) {
                            // Only a move drops the item from this panel; a copy leaves it in
                            // place.
                            panel.removeFavoriteItem(videoItem, targetFolder);
                        }
                        Toast.makeText(panel.getContext(),
                            shouldRemoveSource ? R.string.fav_video_moved : R.string.fav_video_copied,
                            Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(panel.getContext(), R.string.common_action_failed,
                            Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case 1: {
                String requestBvid = (String) first;
                String requestType = (String) second;
                NativePlayerActivity activity = (NativePlayerActivity) third;
                WeakReference reference = NativePlayerActivity.instanceRef;
                boolean success = this.firstFlag;
                boolean append = this.secondFlag;
                // The page is fetched on whichever thread runs this task; only the finished rows
                // are handed to the main handler below.
                RelatedVideosPage page = BilibiliApi.INSTANCE.getRelatedVideosPage(requestBvid, requestType);
                Object videos = page.items;
                ArrayList<CommentItem> items = new ArrayList<>(CollectionUtils.collectionSizeOrDefault((Iterable<?>) videos, 10));
                for (Object entry : (Iterable<?>) videos) {
                    JSONObject video = (JSONObject) entry;
                    String bvid = video.optString("bvid", "");
                    String title = video.optString("title", "");
                    JSONObject ownerObj = video.optJSONObject("owner");
                    // A missing owner object gives an empty owner name rather than a failure.
                    String owner = ownerObj != null ? ownerObj.optString("name", "") : "";
                    if (owner == null) {
                        owner = "";
                    }
                    // Each row's id is "related_" plus the bvid, so bvid x gives related_x. The
                    // DispatchTask2 gets the same bvid and the activity, with kind 23.
                    items.add(new CommentItem("related_" + bvid, title, owner, 0, false, video, null, 0, 0, null, new DispatchTask2(bvid, activity, 23), 4024));
                }
                // The success and append flags and the request type are only passed through here;
                // RelatedListUpdater receives them along with the page and the built rows.
                activity.mainHandler.post(new RelatedListUpdater(activity, requestBvid, page, success, items, append, requestType));
                break;
            }
            case 2: {
                LoginFrameLayout frame = (LoginFrameLayout) first;
                boolean success = this.firstFlag;
                List<DynamicTimelineItem> newItems = (List<DynamicTimelineItem>) second;
                boolean hasMore = this.secondFlag;
                String offset = (String) third;
                // The loading flag, progress bar, refresher and pending callback are all handled
                // before the attach check, so a detached frame still leaves its loading state and
                // still runs its callback once.
                frame.loading = false;
                final MultiTypeAdapter adapter = frame.adapter;
                final ArrayList<DynamicTimelineItem> items = frame.items;
                frame.progressBar.setVisibility(View.GONE);
                frame.refresher.finishLoading(true);
                ItemSource cb = frame.pendingCallback;
                if (cb != null) cb.invoke();
                // Clearing the callback after the call keeps it from running again for the next
                // page.
                frame.pendingCallback = null;
                if (frame.isAttachedToWindow()) {
                    frame.endReached = true;
                    // A true flag replaces the whole list and scrolls to the top; false appends
                    // only the items whose itemId is new.
                    if (success) {
                        items.clear();
                        items.addAll(newItems);
                        adapter.notifyDataSetChanged();
                        frame.list.scrollToPosition(0);
                    } else {
                        // Worked case: items with ids a and b plus a page of b and c append only
                        // c, so start is 2 and one item is inserted at position 2.
                        int start = items.size();
                        ArrayList<Object> ids = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(items, 10));
                        for (DynamicTimelineItem item : items) {
                            ids.add(item.itemId);
                        }
                        Set existingIds = ListUtils.toSet(ids);
                        List<DynamicTimelineItem> added = new ArrayList<>();
                        for (DynamicTimelineItem it : newItems) {
                            if (!existingIds.contains(it.itemId)) {
                                added.add(it);
                            }
                        }
                        items.addAll(added);
                        adapter.notifyItemRangeInserted(start, added.size());
                    }
                    frame.hasMore = hasMore;
                    // The offset is kept for the request of the next page. The empty hint shows
                    // only when the merged list has no items.
                    frame.pageCursor = offset;
                    frame.emptyHint.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                }
                break;
            }
            default: {
                // Kind 3 follows the same flow as kind 2, but it deduplicates by bvid and updates
                // a SelectionAdapter through replaceItems and appendItems.
                ContentGridPanel panel = (ContentGridPanel) first;
                JSONObject data = (JSONObject) second;
                boolean success = this.firstFlag;
                List<VideoItem> newItems = (List<VideoItem>) third;
                boolean hasMore2 = this.secondFlag;
                panel.loading = false;
                final SelectionAdapter f1 = panel.adapter;
                final ArrayList<VideoItem> items2 = panel.items;
                panel.progressBar.setVisibility(View.GONE);
                panel.loadController.finishLoading(true);
                ItemSource cb2 = panel.completionCallback;
                if (cb2 != null) cb2.invoke();
                panel.completionCallback = null;
                if (panel.isAttachedToWindow()) {
                    panel.listLoaded = true;
                    // A null response leaves the list, hasMore and cursor untouched, although
                    // listLoaded is still set and the empty hint is still refreshed.
                    if (data != null) {
                        if (success) {
                            items2.clear();
                            items2.addAll(newItems);
                            f1.replaceItems(ListUtils.toList(items2));
                        } else {
                            ArrayList<Object> ids2 = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(items2, 10));
                            for (VideoItem v : items2) {
                                ids2.add(v.bvid);
                            }
                            Set existingIds2 = ListUtils.toSet(ids2);
                            List<VideoItem> added2 = new ArrayList<>();
                            for (VideoItem v : newItems) {
                                if (!existingIds2.contains(v.bvid)) {
                                    added2.add(v);
                                }
                            }
                            items2.addAll(added2);
                            f1.appendItems(added2);
                        }
                        panel.hasMore = hasMore2;
                        if (!newItems.isEmpty()) {
                            // The next cursor is the aid of the last item of this page; an empty
                            // page keeps the old cursor.
                            panel.cursor = ((VideoItem) ListUtils.last(newItems)).aid;
                        }
                    }
                    panel.emptyHint.setVisibility(items2.isEmpty() ? View.VISIBLE : View.GONE);
                }
                break;
            }
        }
    }

    /**
     * Kind 2: success is the replace flag, and hasMore and offset are stored on the frame.
     */
    public AsyncUpdateTask(LoginFrameLayout panel, boolean success, List newItems, boolean hasMore, String offset) {
        this.kind = 2;
        this.first = panel;
        this.firstFlag = success;
        this.second = newItems;
        this.secondFlag = hasMore;
        this.third = offset;
    }

    /**
     * Builds kind 3, which run handles in its default branch.
     */
    public AsyncUpdateTask(ContentGridPanel panel, JSONObject data, boolean success, List newItems, boolean hasMore) {
        this.kind = 3;
        this.first = panel;
        this.second = data;
        this.firstFlag = success;
        this.third = newItems;
        this.secondFlag = hasMore;
    }

    /**
     * Kind 1: bvid and type form the request, and success and append are passed on to
     * RelatedListUpdater.
     */
    public AsyncUpdateTask(String bvid, String type, NativePlayerActivity activity, boolean success, boolean append) {
        this.kind = 1;
        this.first = bvid;
        this.second = type;
        this.third = activity;
        this.firstFlag = success;
        this.secondFlag = append;
    }
}
