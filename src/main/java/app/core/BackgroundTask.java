/*
 * Bundles one piece of background work into a Runnable whose kind picks the branch run() takes.
 * Kind 0 stores a fetched reply page into a ChapterAdapter, and kinds 1 and 2 build a quality list
 * and hand it to the UI thread. Kind 3 fetches play info and routes to retry, skip or playback
 * tasks, kind 4 loads a comment page, and any other kind groups recently viewed videos by owner.
 * The five generic fields mean different things per kind, so each constructor fixes where each
 * argument lands and run() casts them back. Kinds 1, 3, 4 and the default hand their results back
 * through runOnUiThread or a main-looper Handler.
 */
package app.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;


import com.elvetix.bt.NativePlayerActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields are public and final, and each one's meaning depends on kind, as noted per field.
 */
public final class BackgroundTask implements Runnable {
    /**
     * Selects the branch in run(): 0 to 4 have their own cases, and every other value falls to the
     * grouping branch.
     */
    public final int kind;
    /**
     * Per-kind payload: the ChapterAdapter, FormatHolder, NativePlayerActivity (kinds 2 and 3),
     * comment cursor string, or the VideoItem list to group.
     */
    public final Object target;
    /**
     * Per-kind payload: the reply JSON, the activity, the quality list, the Page, the
     * CommentPanel, or the WatchStatsView.
     */
    public final Object data;
    /**
     * Per-kind id: the reply root, the request token, the play request id checked against
     * playRequestId, the comment oid, or the window length in seconds.
     */
    public final long rootId;
    /**
     * Per-kind number: the fallback reply total, the requested qn, the qn to fetch, the comment
     * page number, or the watchAt value passed through.
     */
    public final int page;

    /**
     * Builds a kind 4 comment-page load, with the cursor in target and the panel in data.
     */
    public BackgroundTask(long oid, int pageNumber, String cursor, CommentPanel panel) {
        this.kind = 4;
        this.rootId = oid;
        this.page = pageNumber;
        this.target = cursor;
        this.data = panel;
    }

    /**
     * Generic constructor taking rootId first; it sets the same fields as the one below, only in a
     * different argument order.
     */
    public BackgroundTask(long rootId, Object target, Object data, int page, int kind) {
        this.kind = kind;
        this.rootId = rootId;
        this.target = target;
        this.data = data;
        this.page = page;
    }

    /**
     * Generic constructor with target first, as used when case 1 schedules its kind 2 follow-up.
     */
    public BackgroundTask(Object target, int page, Object data, long rootId, int kind) {
        this.kind = kind;
        this.target = target;
        this.page = page;
        this.data = data;
        this.rootId = rootId;
    }

    /**
     * Builds a kind 0 reply-page store for the adapter, keyed by panelId.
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
        // Checked exceptions such as JSONException from getJSONObject are rethrown unchanged
        // through rethrow, so run() keeps the plain Runnable signature.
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
                    // A late response is dropped when the activity is finishing or the adapter is
                    // no longer active.
                    if (activity.isFinishing() || !adapter.active) {
                        return;
                    }
                    // A null response or a missing replies array yields an empty list instead of
                    // failing.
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
                    // The new replies replace any cached list for this root, and the loaded page
                    // is recorded as page 1.
                    adapter.replyLists.put(rootId, arrayList);
                    adapter.firstPages.put(rootId, targetPage);
                    JSONObject pageInfo = response != null ? response.optJSONObject("page") : null;
                    // The total comes from page.count when present; otherwise the page value given
                    // to the constructor is used.
                    int count = pageInfo != null ? pageInfo.optInt("count", currentPage) : currentPage;
                    totals.put(rootId, count);
                    Integer totalCount = totals.get(rootId);
                    double totalDouble = totalCount != null ? totalCount.intValue() : currentPage;
                    // Ten replies per page: count 25 gives ceil(2.5) = 3 pages, while count 0
                    // gives 0 and is clamped to 1 below.
                    int totalPages = (int) Math.ceil(totalDouble / 10.0);
                    if (totalPages < 1) {
                        totalPages = 1;
                    }
                    // pageIndexes stores the 1-based position of page 1 within the adapter's page
                    // list, or 1 when it is not listed.
                    List<Integer> pages = adapter.pagesFor(totalPages, rootId);
                    int indexOf = pages.indexOf(Integer.valueOf(targetPage));
                    adapter.pageIndexes.put(rootId, indexOf >= 0 ? indexOf + 1 : 1);
                    adapter.showPage(0);
                    return;
                }

                case 1: {
                    // 在后台构建清晰度列表，再回到主线程
                    FormatHolder formatHolder = (FormatHolder) this.target;
                    int requestQn = this.page;
                    NativePlayerActivity activity = (NativePlayerActivity) this.data;
                    long token = this.rootId;
                    List<Integer> available = formatHolder.buildQualityList(requestQn);
                    // The requested qn travels with the list, so the UI side can compare it with
                    // pendingQualityQn.
                    activity.runOnUiThread(new BackgroundTask(activity, requestQn, available, token, 2));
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

                // playRequestId works as a generation token: it is checked before and after the
                // blocking fetch, so a newer play request makes this result be dropped silently.
                case 3: {
                    long rootId = this.rootId;
                    NativePlayerActivity activity = (NativePlayerActivity) this.target;
                    Page page = (Page) this.data;
                    int qn = this.page;
                    if (rootId != activity.playRequestId) {
                        return;
                    }
                    String partId;
                    // A non-empty codecName becomes the partId for the fetch, while a null or
                    // empty one becomes null.
                    if (page != null) {
                        String id = page.codecName != null ? page.codecName : "";
                        partId = id.length() == 0 ? null : id;
                    } else {
                        partId = null;
                    }
                    long aid = activity.aid;
                    PlayInfo info;
                    // With a positive aid the aid fetch runs first, with HDR allowed unless
                    // allowHdr is exactly FALSE (null counts as allowed). The bvid/cid fetch is
                    // used when that returns null.
                    if (aid > 0L) {
                        PlayInfo byAid = BilibiliApi.fetchPlayInfoByAid$default(BilibiliApi.INSTANCE, aid, qn, null, partId,
                                activity.cidForAid, !UtilsKt.areEqual(activity.allowHdr, Boolean.FALSE), 8);
                        info = byAid == null
                                ? BilibiliApi.fetchPlayInfo$default(BilibiliApi.INSTANCE, activity.bvid, activity.currentCid, qn, null, partId, 16)
                                : byAid;
                    } else {
                        info = BilibiliApi.fetchPlayInfo$default(BilibiliApi.INSTANCE, activity.bvid, activity.currentCid, qn, null, partId, 16);
                    }
                    if (rootId != activity.playRequestId) {
                        return;
                    }
                    // A result is unusable when it is null, or when it has no dash and an empty
                    // message. In that case BilibiliApi.cachedToken (or "no stream" if null) is
                    // logged and a PlayerTask3 takes over.
                    if (info == null || (info.dash == null && !(info.message != null && (info.message.length() > 0)))) {
                        String rawMsg = BilibiliApi.cachedToken;
                        if (rawMsg == null) {
                            rawMsg = "no stream";
                        }
                        activity.logOverlay().warn("retry  ← 空结果，继续 (" + rawMsg + ")");
                        activity.runOnUiThread(new PlayerTask3(activity, 25));
                        return;
                    }
                    List availableQns = NativePlayerActivity.availableQnsFor(activity.fallbackQns, info);
                    Integer nextQn = null;
                    // When findCollapse is non-null, fallbackQns is scanned after the requested qn
                    // for the first entry that is available and above info.qn. For example,
                    // fallback [120,116,80,64], qn 116, actual 64 and available [80,64] give 80. A
                    // qn missing from the list gives indexOf -1, so the whole list is scanned.
                    if (NativePlayerActivity.findCollapse(activity.fallbackQns, qn, info) != null) {
                        List fallbackQns = activity.fallbackQns;
                        // 在请求的清晰度之后，找第一个可用且高于实际折叠结果的清晰度
                        Iterator iterator = CollectionUtils.drop(fallbackQns, fallbackQns.indexOf(qn) + 1).iterator();
                        while (iterator.hasNext()) {
                            Object candidate = iterator.next();
                            int candidateQn = ((Number) candidate).intValue();
                            if (availableQns.contains(candidateQn) && candidateQn > info.qn) {
                                nextQn = (Integer) candidate;
                                break;
                            }
                        }
                    }
                    // A candidate found means a retry at that qn through TaskRunnable2 instead of
                    // playing the collapsed stream.
                    if (nextQn != null) {
                        activity.logOverlay().warn("retry  ← qn=" + qn + " 折叠到 " + info.qn + " (dash=" + info.dashVideoQns + ")，继续 qn=" + nextQn);
                        Log.w("NativePlayer", "QFB-skip async collapsed qn=" + qn + " actual=" + info.qn + " next=" + nextQn + " fallback=" + activity.fallbackQns + " dashVideoQns=" + info.dashVideoQns);
                        activity.runOnUiThread(new TaskRunnable2(activity, availableQns, nextQn, 0));
                        return;
                    }
                    // Streams of 1080 lines or more are checked for decoder support of the page's
                    // mime type, size and fps. Unsupported ones are logged with the known max
                    // height (0 when unknown) and handed to PlayerTask3.
                    if (page != null && page.mimeType.length() > 0) {
                        int videoHeight = info.height;
                        if (videoHeight > 0 && videoHeight >= 1080) {
                            if (!BilibiliApi.isCodecSupported(info.width, videoHeight, page.mimeType, info.fps)) {
                                Map maxHeights = BilibiliApi.getMaxHeights();
                                Integer maxH = (Integer) maxHeights.get(page.mimeType);
                                int maxHeight = maxH != null ? maxH.intValue() : 0;
                                activity.logOverlay().warn("skip  " + page.label + " HW unsupported " + info.width + "×" + info.height + "@" + info.fps + " (maxH=" + maxHeight + "p)");
                                activity.runOnUiThread(new PlayerTask3(activity, 26));
                                return;
                            }
                        }
                    }
                    // From here on the info is accepted and stored on the activity before logging
                    // and playback setup.
                    activity.currentPlayInfo = info;
                    activity.logOverlay().info("retry  ← " + info.codec + "  " + info.width + "×" + info.height + "  " + (info.bitrate / 1000) + "kbps");
                    // cachedText and cachedConfig are read from shared static fields on
                    // BilibiliApi, not from info.
                    String bestEffort = BilibiliApi.cachedText;
                    if (bestEffort != null) {
                        activity.logOverlay().warn("retry  ⚠ best-effort 兜底 (" + bestEffort + ")");
                    }
                    ApiConfig cfg = BilibiliApi.cachedConfig;
                    // Each non-null cdn entry is logged, with cdn3 at warn level and the others at
                    // info.
                    if (cfg != null) {
                        if (cfg.cdn1 != null) {
                            activity.logOverlay().info("cdn  " + cfg.cdn1);
                        }
                        if (cfg.cdn2 != null) {
                            activity.logOverlay().info("cdn  " + cfg.cdn2);
                        }
                        if (cfg.cdn3 != null) {
                            activity.logOverlay().warn("cdn  " + cfg.cdn3);
                        }
                        if (cfg.cdn4 != null) {
                            activity.logOverlay().info("cdn  " + cfg.cdn4);
                        }
                        if (cfg.cdn5 != null) {
                            activity.logOverlay().info("cdn  " + cfg.cdn5);
                        }
                    }
                    if (info.qn != activity.initialQn) {
                        Log.w("NativePlayer", "QFB-banner (async-retry) WILL-FIRE actualQn=" + info.qn + " initial=" + activity.initialQn + " codec=" + info.codec + " " + info.width + "x" + info.height);
                    }
                    // hasResumePosition is true only when the recomputed position is positive.
                    long position = activity.computeResumePosition(info, activity.resumePositionMs);
                    activity.resumePositionMs = position;
                    activity.hasResumePosition = position > 0;
                    // DASH results become a manifest stored in LocalProxy.mpdContent right after
                    // LocalProxy.reset(), and PlayerTask4 then starts on the UI thread. The codec
                    // prefix is the text before the first dot, so avc1.640028 gives avc1.
                    if (info.isDash && info.dash != null) {
                        String codecPrefix = StringUtils2.substringBefore(info.codec, ".");
                        String manifest = MediaHelper.buildDashManifestWithDefaults(info.dash, null, codecPrefix, info.subtitleId, info.hdr, 176);
                        LocalProxy.reset();
                        LocalProxy.mpdContent = manifest;
                        activity.runOnUiThread(new PlayerTask4(rootId, activity, position, 3));
                        return;
                    }
                    // A non-DASH result with an empty message goes to PlayerTask3; with a message,
                    // info.streams are played through PlaybackTask.
                    if (info.message == null || info.message.length() == 0) {
                        activity.runOnUiThread(new PlayerTask3(activity, 27));
                        return;
                    }
                    activity.runOnUiThread(new PlaybackTask(rootId, activity, info, position, info.streams, 2));
                    return;
                }

                // Fetches one comment page on this thread and posts either the JSON to
                // CommentPostRunnable or a DataLoadTask to the main looper. A failure is logged
                // here and does not propagate.
                case 4: {
                    long oid = this.rootId;
                    int pageNumber = this.page;
                    String cursor = (String) this.target;
                    CommentPanel panel = (CommentPanel) this.data;
                    Handler handler = new Handler(Looper.getMainLooper());
                    try {
                        JSONObject json = BilibiliApi.getCommentPage(pageNumber, 8, oid, cursor);
                        handler.post(new CommentPostRunnable(panel, json, 4));
                    } catch (Throwable t) {
                        Log.w("PlayerSidePanel", "comment load-more failed", t);
                        handler.post(new DataLoadTask(4, panel));
                    }
                    return;
                }

                // Keeps items with a positive ownerMid whose viewAt falls within the last rootId
                // seconds. With a window of 86400 and a current time of 1,000,000 s, anything
                // viewed before 913,600 is dropped.
                default: {
                    long windowSeconds = this.rootId;
                    ArrayList<VideoItem> relations = (ArrayList) this.target;
                    WatchStatsView following = (WatchStatsView) this.data;
                    int watchAt = this.page;
                    long updateWindowStartSec = System.currentTimeMillis() / 1000 - windowSeconds;
                    ArrayList<VideoItem> filtered = new ArrayList<>();
                    int size = relations.size();
                    for (int idx = 0; idx < size; idx++) {
                        VideoItem item = relations.get(idx);
                        if (item.ownerMid > 0L && item.viewAt >= updateWindowStartSec) {
                            filtered.add(item);
                        }
                    }
                    // LinkedHashMap keeps owners in first-seen order until the final sort. Each
                    // list holds at least one item, so first() always has an element.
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
                        VideoItem first = (VideoItem) CollectionUtils.first(videos);
                        // Each group takes the owner name and face from its first video and holds
                        // its videos sorted with DescendingComparator(2).
                        groups.add(new CommentGroup(mid, first.ownerName, first.ownerFace, CollectionUtils.sortedWith(videos, new DescendingComparator(2))));
                    }
                    // Groups are ordered with DescendingComparator(1) and posted with watchAt to
                    // the view's main handler via TaskRunner2.
                    List ordered = CollectionUtils.sortedWith(groups, new DescendingComparator(1));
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
     * The generic cast lets a checked throwable escape without wrapping. The RuntimeException
     * return type is never reached; it only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
