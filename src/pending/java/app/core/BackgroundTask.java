package app.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.core.L8;
import app.core.PN;

import com.elvetix.bt.NativePlayerActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One Runnable for several jobs, chosen by kind; rootId, target, data and page mean something
 * different for each kind.
 */
public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object data;
    public final long rootId;
    public final int page;

    /**
     * The caller picks the kind; this constructor and the next take the same values in a different
     * argument order.
     */
    public BackgroundTask(long rootId, Object target, Object data, int page, int kind) {
        this.kind = kind;
        this.rootId = rootId;
        this.target = target;
        this.data = data;
        this.page = page;
    }

    public BackgroundTask(Object target, int page, Object data, long rootId, int kind) {
        this.kind = kind;
        this.target = target;
        this.page = page;
        this.data = data;
        this.rootId = rootId;
    }

    /**
     * Kind 0 stores the first reply page for one root in the adapter's caches.
     */
    public BackgroundTask(ChapterAdapter adapter, JSONObject collectJson, long panelId, int currentPage) {
        this.kind = 0;
        this.target = adapter;
        this.data = collectJson;
        this.rootId = panelId;
        this.page = currentPage;
    }

    @Override
    public void run() {
        // Every Throwable leaves run() as thrown, not wrapped, including checked exceptions.
        try {
            switch (this.kind) {
                case 0: {
                    ChapterAdapter adapter = (ChapterAdapter) this.target;
                    JSONObject response = (JSONObject) this.data;
                    long rootId = this.rootId;
                    int currentPage = this.page;
                    int targetPage = 1;
                    Activity activity = adapter.activity;
                    LinkedHashMap<Long, Integer> totals = adapter.counts;
                    // A finishing activity or dead adapter gets no cache writes and no redraw.
                    if (activity.isFinishing() || !adapter.active) {
                        return;
                    }
                    // A null response or a missing "replies" array still stores an empty list for
                    // this root.
                    JSONArray replies = response != null ? response.optJSONArray("replies") : null;
                    ArrayList<JSONObject> arrayList = new ArrayList<>();
                    if (replies != null) {
                        int len = replies.length();
                        for (int idx = 0; idx < len; idx++) {
                            JSONObject replyObj = replies.getJSONObject(idx);
                            UtilsKt.checkNotNullExpressionValue("getJSONObject(...)", replyObj);
                            arrayList.add(replyObj);
                        }
                    }
                    adapter.replyLists.put(rootId, arrayList);
                    // This path always records page 1 as the first page loaded.
                    adapter.firstPages.put(rootId, targetPage);
                    JSONObject pageInfo = response != null ? response.optJSONObject("page") : null;
                    // Without page info the count falls back to currentPage.
                    int count = pageInfo != null ? pageInfo.optInt("count", currentPage) : currentPage;
                    totals.put(rootId, count);
                    Integer totalCount = totals.get(rootId);
                    double totalDouble = totalCount != null ? totalCount.intValue() : currentPage;
                    // Ten replies per page: a count of 23 gives 3 pages; a count of 0 gives 0,
                    // which is raised to 1.
                    int totalPages = (int) Math.ceil(totalDouble / 10.0);
                    if (totalPages < 1) {
                        totalPages = 1;
                    }
                    List<Integer> pages = adapter.pagesFor(totalPages, rootId);
                    int indexOf = pages.indexOf(Integer.valueOf(targetPage));
                    // The stored index is 1-based; if page 1 is not in the list, 1 is stored.
                    adapter.pageIndexes.put(rootId, indexOf >= 0 ? indexOf + 1 : 1);
                    adapter.showPage(0);
                    return;
                }

                case 2: {
                    // 仅当请求仍是最新时才更新列表
                    NativePlayerActivity activity = (NativePlayerActivity) this.target;
                    int requestQn = this.page;
                    List<Integer> qualities = (List) this.data;
                    if (activity.pendingQualityQn == requestQn) {
                        activity.availableQualities = qualities;
                    }
                    return;
                }

                default: {
                    // Default kind: rootId is the time window in seconds, target the watched
                    // items, data the stats view.
                    long windowSeconds = this.rootId;
                    ArrayList<VideoItem> relations = (ArrayList) this.target;
                    WatchStatsView following = (WatchStatsView) this.data;
                    int watchAt = this.page;
                    // A window of 86400 keeps items viewed in the last 24 hours; items with
                    // ownerMid <= 0 are always dropped.
                    long updateWindowStartSec = System.currentTimeMillis() / 1000 - windowSeconds;
                    ArrayList<VideoItem> filtered = new ArrayList<>();
                    int size = relations.size();
                    for (int idx = 0; idx < size; idx++) {
                        VideoItem item = relations.get(idx);
                        if (item.ownerMid > 0L && item.viewAt >= updateWindowStartSec) {
                            filtered.add(item);
                        }
                    }
                    // LinkedHashMap keeps each owner's first-seen order before the groups are
                    // sorted.
                    LinkedHashMap<Long, List<VideoItem>> groupMap = new LinkedHashMap<>();
                    int filteredSize = filtered.size();
                    for (int idx = 0; idx < filteredSize; idx++) {
                        VideoItem item = filtered.get(idx);
                        Long key = item.ownerMid;
                        List<VideoItem> list = groupMap.get(key);
                        if (list == null) {
                            list = new ArrayList<>();
                            groupMap.put(key, list);
                        }
                        list.add(item);
                    }
                    ArrayList<CommentGroup> groups = new ArrayList<>(groupMap.size());
                    for (Map.Entry<Long, List<VideoItem>> entry : groupMap.entrySet()) {
                        long mid = entry.getKey().longValue();
                        List<VideoItem> videos = entry.getValue();
                        // No group list is empty, because a list is only created for an item that
                        // is added right away.
                        VideoItem first = (VideoItem) L8.L(videos);
                        groups.add(new CommentGroup(mid, first.ownerName, first.ownerFace, L8.Y(videos, new DescendingComparator(2))));
                    }
                    List ordered = L8.Y(groups, new DescendingComparator(1));
                    System.gc();
                    following.mainHandler.post(new TaskRunner2(watchAt, following, ordered));
                    return;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The generic cast lets a checked Throwable pass unwrapped; the return type lets callers write
     * "throw rethrow(...)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
