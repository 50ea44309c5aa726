/*
 * Fetches and parses one edge of an interactive video's story graph. run calls load, which needs
 * the player's bvid, looks up or first fetches the video's graph version, then requests the edge
 * and hands a successful answer's data to parse. Every path of load returns an EdgeInfoResult,
 * with code -1 for failures on this side. The graph-version map is static and shared by all tasks
 * and threads, so later loads of the same bvid skip the player-info request while the map holds an
 * entry. load blocks on the network and must run off the UI thread.
 */
package app.core;

import android.app.Activity;
import android.util.Log;

import com.elvetix.bt.NativePlayerActivity;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads one edge of the interactive video the controller plays (on its background executor).
 * Mode 0 preloads it into the controller's edge cache; mode 1 hands the answer to the UI thread
 * (PlayerTask7 0), which shows the edge or, for -101, takes the loader's fallback.
 */
public final class EdgeLoadTask implements Runnable {
    /** The story graph version of each video (bvid), from its player info. */
    public static final ConcurrentHashMap<String, Integer> graphVersions = new ConcurrentHashMap<>();

    /**
     * The controller supplies what run uses: the player activity, the edge cache, the active flag
     * and the UI-thread handler.
     */
    public final InteractiveChoiceController controller;
    public final long edgeId;
    /**
     * 0 preloads into the cache; any other value takes the posting branch.
     */
    public final int mode;

    public EdgeLoadTask(InteractiveChoiceController controller, long edgeId, int mode) {
        this.controller = controller;
        this.edgeId = edgeId;
        this.mode = mode;
    }

    @Override
    public final void run() {
        InteractiveChoiceController controller = this.controller;
        // load never returns null, so the fields below are read without checks.
        EdgeInfoResult result = load(controller.activity, edgeId);
        switch (this.mode) {
            case 0:
                // A failed load caches nothing, and nothing is added once the controller is no
                // longer active.
                if (result.edgeInfo != null && controller.active) {
                    controller.edgeCache.put(Long.valueOf(edgeId), result.edgeInfo);
                }
                return;
            default:
                // The result is posted even when its edge is null, so the UI side sees codes such
                // as -101.
                controller.mainHandler.post(new PlayerTask7(controller, edgeId, result, 0));
                return;
        }
    }

    /** Edge {@code edgeId} of the video the player {@code activity} plays. */
    public static EdgeInfoResult load(Activity activity, long edgeId) {
        // Any other activity, and a player with no bvid, give code -1 without any request.
        if (!(activity instanceof NativePlayerActivity)) {
            return new EdgeInfoResult(-1, null);
        }
        NativePlayerActivity player = (NativePlayerActivity) activity;
        String bvid = player.bvid;
        if (bvid == null || bvid.length() == 0) {
            return new EdgeInfoResult(-1, null);
        }
        try {
            // On a video's first load, player info is asked for its graph version. A missing
            // interaction block returns that answer's code and leaves no map entry, so the next
            // load asks again. A missing graph_version is stored as 0.
            Integer graphVersion = graphVersions.get(bvid);
            if (graphVersion == null) {
                String info = BilibiliApi.httpGet(10000, BilibiliApi.API + "x/player/v2?bvid=" + BilibiliApi.urlEncode(bvid) + "&cid=" + player.currentCid,
                        HttpHeaders.build(true, false));
                JSONObject root = info != null ? new JSONObject(info) : null;
                JSONObject data = root != null ? root.optJSONObject("data") : null;
                JSONObject interaction = data != null ? data.optJSONObject("interaction") : null;
                if (interaction == null) {
                    return new EdgeInfoResult(root != null ? root.optInt("code", -1) : -1, null);
                }
                graphVersion = Integer.valueOf(interaction.optInt("graph_version", 0));
                graphVersions.put(bvid, graphVersion);
            }
            // edge_id is sent only when above 1, so edgeId 42 adds "&edge_id=42" while 0 or 1
            // leaves it out.
            String url = BilibiliApi.API + "x/stein/edgeinfo_v2?bvid=" + BilibiliApi.urlEncode(bvid) + "&graph_version=" + graphVersion
                    + (edgeId > 1 ? "&edge_id=" + edgeId : "");
            String raw = BilibiliApi.httpGet(10000, url, HttpHeaders.build(true, false));
            if (raw == null) {
                return new EdgeInfoResult(-1, null);
            }
            JSONObject root = new JSONObject(raw);
            // A non-zero code such as -101, or a missing data object, keeps the code with a null
            // edge.
            int code = root.optInt("code", -1);
            JSONObject data = root.optJSONObject("data");
            return new EdgeInfoResult(code, code == 0 && data != null ? parse(data, edgeId) : null);
        } catch (Exception e) {
            Log.w("InteractiveVideo", "edge " + edgeId + " load failed", e);
            return new EdgeInfoResult(-1, null);
        }
    }

    /** The edge of an edgeinfo answer: story path, questions with their choices, variables, preloads. */
    public static InteractiveEdgeInfo parse(JSONObject data, long requestedEdge) {
        ArrayList story = new ArrayList();
        JSONArray storyList = data.optJSONArray("story_list");
        // Stays 0 when no node is marked current; when several are, the cid of the last one wins.
        long cid = 0L;
        for (int i = 0; storyList != null && i < storyList.length(); i++) {
            JSONObject node = storyList.optJSONObject(i);
            // Non-object entries in any of the arrays are skipped, and a missing array leaves its
            // list empty.
            if (node == null) {
                continue;
            }
            boolean current = node.optInt("is_current", 0) == 1;
            story.add(new InteractiveStoryNode(node.optLong("edge_id"), node.optLong("cid"), node.optString("title", ""),
                    node.optLong("start_pos"), node.optInt("cursor"), current, node.optString("cover", "")));
            if (current) {
                cid = node.optLong("cid");
            }
        }
        ArrayList questions = new ArrayList();
        JSONObject edges = data.optJSONObject("edges");
        JSONArray questionList = edges != null ? edges.optJSONArray("questions") : null;
        for (int i = 0; questionList != null && i < questionList.length(); i++) {
            JSONObject q = questionList.optJSONObject(i);
            if (q == null) {
                continue;
            }
            ArrayList choices = new ArrayList();
            JSONArray choiceList = q.optJSONArray("choices");
            for (int j = 0; choiceList != null && j < choiceList.length(); j++) {
                JSONObject c = choiceList.optJSONObject(j);
                if (c == null) {
                    continue;
                }
                choices.add(new InteractiveChoice(c.optLong("id"), c.optString("option", ""), c.optLong("id"), c.optLong("cid"),
                        c.optInt("is_default", 0) == 1, c.optInt("is_hidden", 0) == 1, c.optString("condition", ""), c.optString("native_action", "")));
            }
            // Each question carries its timing fields and the choices read just above, in answer
            // order.
            questions.add(new InteractiveQuestion(q.optLong("id"), q.optInt("type"), q.optInt("pause_video", 0) == 1,
                    q.optLong("start_time_r"), q.optInt("duration"), q.optInt("fade_in_time"), q.optInt("fade_out_time"), choices));
        }
        ArrayList vars = new ArrayList();
        JSONArray varList = data.optJSONArray("hidden_vars");
        for (int i = 0; varList != null && i < varList.length(); i++) {
            JSONObject v = varList.optJSONObject(i);
            if (v == null) {
                continue;
            }
            vars.add(new InteractiveHiddenVar(v.optString("id_v2", ""), v.optString("name", ""), v.optInt("value"), v.optInt("is_show", 0) == 1,
                    v.optInt("random_min"), v.optInt("random_max"), v.optInt("type")));
        }
        ArrayList preload = new ArrayList();
        JSONObject preloadObj = data.optJSONObject("preload");
        JSONArray videos = preloadObj != null ? preloadObj.optJSONArray("video") : null;
        for (int i = 0; videos != null && i < videos.length(); i++) {
            JSONObject v = videos.optJSONObject(i);
            if (v != null) {
                // Only the cid of each preload video is kept.
                preload.add(Long.valueOf(v.optLong("cid")));
            }
        }
        // The answer's own edge_id wins; the requested id fills in when it is absent, as can
        // happen when the request sent none.
        long edgeId = data.optLong("edge_id", requestedEdge);
        // is_leaf is accepted as a JSON boolean or as the number 1, since optBoolean alone reads
        // the number 1 as false.
        return new InteractiveEdgeInfo(edgeId, data.optString("title", ""), cid, story, questions, vars, preload, data.optBoolean("is_leaf", false) || data.optInt("is_leaf", 0) == 1);
    }
}
