/*
 * Runs one of three result jobs, chosen when the object is built. The NativePlayerActivity
 * constructor sets taskKind 0, which rebuilds the CDN line list in the comment panel. The
 * CollectionInfo constructor sets 1, which loads season or series archives, turns them into
 * VideoItems and posts them to the grid through a UiTask. The UpSpaceActivity constructor sets 2,
 * handled by the default branch, which fetches space videos and posts the raw JSON through a
 * MultiActionRunnable. The constructors take their arguments in different orders, so check each
 * signature when creating one.
 */
package app.core;

import android.os.Handler;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.UpSpaceActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// One runnable shared by three screens; taskKind picks the work done in run().
public final class ResultRunnable implements Runnable {
    public final int taskKind;
    /**
     * The activity or CollectionInfo that run() casts back according to taskKind.
     */
    public final Object owner;
    /**
     * In case 0 it is compared with videoSessionId; in cases 1 and 2 it is passed into the API
     * call.
     */
    public final long sessionId;
    /**
     * In case 0 it is compared with the activity's cdnRequestSeq. In case 1 it goes to the archive
     * request, and in case 2 to MultiActionRunnable.
     */
    public final int requestId;
    public final Object data;
    /**
     * Passed through to buildCdnLineItems, to the UiTask, or to the space-video request and its
     * follow-up.
     */
    public final boolean refresh;

    /**
     * taskKind 1: data is the grid that receives the archive list. Here sessionId comes before
     * requestId.
     */
    public ResultRunnable(CollectionInfo owner, long sessionId, int requestId, ContentGridView data, boolean refresh) {
        taskKind = 1;
        this.owner = owner;
        this.sessionId = sessionId;
        this.requestId = requestId;
        this.data = data;
        this.refresh = refresh;
    }

    @Override
    public final void run() {
        boolean refresh = this.refresh;
        int requestId = this.requestId;
        long sessionId = this.sessionId;
        Object data = this.data;
        Object owner = this.owner;
        switch (taskKind) {
            case 0:
                {
                    NativePlayerActivity activity = (NativePlayerActivity) owner;
                    List list = (List) data;
                    WeakReference reference = NativePlayerActivity.instanceRef;
                    // Drop results that belong to an older request or a closed screen
                    if (!activity.isFinishing() && !activity.isDestroyed() && requestId == activity.cdnRequestSeq
                            && sessionId == activity.videoSessionId) {
                        // Items are replaced only while the panel exists and shows the cdn_lines
                        // tag; otherwise the measured lines are dropped.
                        CommentPanel panel = activity.commentPanel;
                        if (UtilsKt.areEqual(panel != null ? panel.currentTag : null, "cdn_lines")) {
                            CommentPanel current = activity.commentPanel;
                            if (current != null) {
                                // The page takes the measured lines by host (LineResult.authority).
                                java.util.LinkedHashMap byHost = new java.util.LinkedHashMap();
                                // The LinkedHashMap keeps hosts in first-seen order. A repeated
                                // host keeps its position, but its later line replaces the earlier
                                // one.
                                for (Object line : list) {
                                    byHost.put(((LineResult) line).authority, line);
                                }
                                current.setItems(activity.buildCdnLineItems(byHost, refresh));
                            }
                        }
                    }
                    return;
                }
            case 1:
                {
                    CollectionInfo collection = (CollectionInfo) owner;
                    ContentGridView panel = (ContentGridView) data;
                    // isSeason selects the season endpoint, otherwise the series endpoint. Both
                    // get requestId, sessionId and the collection id.
                    boolean isCollection = collection.isSeason;
                    long collectionId = collection.id;
                    JSONObject object;
                    if (isCollection) {
                        BilibiliApi api = BilibiliApi.INSTANCE;
                        object = BilibiliApi.getSeasonArchives(requestId, sessionId, collectionId);
                    } else {
                        BilibiliApi api = BilibiliApi.INSTANCE;
                        object = BilibiliApi.getSeriesArchives(requestId, sessionId, collectionId);
                    }
                    // A null response or a missing "archives" array posts the shared EmptyList, not a new
                    // list.
                    Object result = EmptyList.INSTANCE;
                    if (object != null) {
                        JSONArray array = object.optJSONArray("archives");
                        if (array != null) {
                            ArrayList list = new ArrayList<>();
                            result = list;
                            int length = array.length();
                            // Entries that are not JSON objects are skipped, so the list can be
                            // shorter than the array.
                            for (int index = 0; index < length; index++) {
                                JSONObject item = array.optJSONObject(index);
                                if (item != null) {
                                    // Without a stat object, views and danmaku fall back to 0.
                                    // Missing text fields become empty strings and missing numbers
                                    // become 0.
                                    JSONObject stat = item.optJSONObject("stat");
                                    String bvid = item.optString("bvid", "");
                                    UtilsKt.checkNotNullParam("optString(...)", bvid);
                                    String title = item.optString("title", "");
                                    UtilsKt.checkNotNullParam("optString(...)", title);
                                    String pic = item.optString("pic", "");
                                    UtilsKt.checkNotNullParam("optString(...)", pic);
                                    String cover = ContentGridView.normalizeUrl(pic);
                                    // Each item gets its own TimeUtils.now() value, taken as it is
                                    // parsed.
                                    long now = TimeUtils.now();
                                    long views = stat != null ? stat.optLong("view", 0L) : 0L;
                                    long danmaku = stat != null ? stat.optLong("danmaku", 0L) : 0L;
                                    int duration = item.optInt("duration", 0);
                                    long pubdate = item.optLong("pubdate", 0L);
                                    long aid = item.optLong("aid", 0L);
                                    // Remaining arguments are defaults selected by the two trailing masks
                                    list.add(new VideoItem(bvid, title, cover, "", "", now, views, danmaku, duration,
                                            pubdate, 0L, aid, null, null, null, null, null, null, 0L, 0, 0, 0, null,
                                            null, 0, 0L, 0L, false, false, 0L, null, null, null, false, null, 0, null,
                                            null, 0L, null, 0, 0L, 0, null, null, null, null, false, false, false, 0,
                                            -3072, 4194303));
                                }
                            }
                        }
                    }
                    // Posted even when the result is the shared empty list, so the grid gets an
                    // answer for every request that completes.
                    panel.getMainHandler().post(new UiTask(panel, refresh, result, 18));
                    return;
                }
            default:
                {
                    UpSpaceActivity activity = (UpSpaceActivity) owner;
                    ValueTransform videoList = (ValueTransform) data;
                    int counter = activity.locateGeneration;
                    BilibiliApi api = BilibiliApi.INSTANCE;
                    // Requests with activity.upMid, sessionId and refresh. The JSON is posted
                    // unparsed to the activity's mainHandler.
                    JSONObject object = BilibiliApi.fetchSpaceVideos(activity.upMid, sessionId, refresh, 8);
                    Handler handler = activity.mainHandler;
                    handler.post(new MultiActionRunnable(activity, requestId, videoList, refresh, object));
                    return;
                }
        }
    }

    /**
     * taskKind 0: data is the list of LineResult entries to show. When run, requestId and
     * sessionId must still match the activity's cdnRequestSeq and videoSessionId, or nothing
     * happens.
     */
    public ResultRunnable(NativePlayerActivity owner, int requestId, long sessionId, boolean refresh, List data) {
        taskKind = 0;
        this.owner = owner;
        this.requestId = requestId;
        this.sessionId = sessionId;
        this.refresh = refresh;
        this.data = data;
    }

    /**
     * taskKind 2: data is the video list handed to MultiActionRunnable. Here refresh sits between
     * sessionId and requestId.
     */
    public ResultRunnable(UpSpaceActivity owner, long sessionId, boolean refresh, int requestId, ValueTransform data) {
        taskKind = 2;
        this.owner = owner;
        this.sessionId = sessionId;
        this.refresh = refresh;
        this.requestId = requestId;
        this.data = data;
    }
}
