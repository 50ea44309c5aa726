/*
 * Runs one of several player background jobs, chosen by an action id, against a
 * NativePlayerActivity. The two long fields mean different things per action: a request id and
 * cid, a follow target and video id, or a start value and seek position. Stream reloads compare
 * against the activity's playRequestId and skip stale requests. Results that touch the UI go
 * through runOnUiThread or mainHandler.
 */
package app.core;

import android.util.Log;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public final class PlayerTask4 implements Runnable {
    public final NativePlayerActivity activity;
    /**
     * Holds the request id in actions 0 and 3, the follow target in action 1, and the start value
     * in actions 5 and 6.
     */
    public final long aid;
    public final long cid;
    public final int action;

    public PlayerTask4(long aid, long cid, NativePlayerActivity nativePlayerActivity, int action) {
        this.action = action;
        this.aid = aid;
        this.cid = cid;
        this.activity = nativePlayerActivity;
    }

    @Override
    public final void run() {
        String string;
        // Actions 0 to 6 have their own cases; any other id fetches the online viewer count.
        switch (this.action) {
            case 0: {
                long requestAid = this.aid;
                NativePlayerActivity playerActivity = this.activity;
                long requestCid = this.cid;
                // A newer play request has replaced this one, so it only clears the refreshing
                // flag and does not reload.
                if (requestAid != playerActivity.playRequestId) {
                    playerActivity.refreshing = false;
                    return;
                }
                try {
                    NativePlayerActivity.loadStream(playerActivity, "http://127.0.0.1:" + LocalProxy.port + "/video.mpd", true, null, requestCid, null, false, 0L, 112);
                    playerActivity.onStreamReloaded();
                    string = playerActivity.getString(R.string.player_banner_refresh_done);
                    UtilsKt.checkNotNullParam("getString(...)", string);
                    playerActivity.showBanner(string);
                    return;
                } finally {
                    playerActivity.refreshing = false;
                }
            }
            case 1: {
                long followTarget = this.aid;
                long videoId = this.cid;
                NativePlayerActivity playerActivity = this.activity;
                WeakReference reference = NativePlayerActivity.instanceRef;
                // Follow status is queried only for a positive target, and false is used
                // otherwise. All four queries run on the thread executing this task.
                boolean checkFollowStatus = followTarget > 0 ? BilibiliApi.INSTANCE.checkFollowStatus(followTarget) : false;
                BilibiliApi bilibiliApi = BilibiliApi.INSTANCE;
                boolean checkLikeStatus = bilibiliApi.checkLikeStatus(videoId);
                int checkCoinStatus = bilibiliApi.checkCoinStatus(videoId);
                boolean checkFavoriteStatus = bilibiliApi.checkFavoriteStatus(videoId);
                // The four results are applied on the main thread through one
                // InteractionStatusUpdate.
                playerActivity.mainHandler.post(new InteractionStatusUpdate(playerActivity, videoId, checkFollowStatus, checkLikeStatus, checkCoinStatus, checkFavoriteStatus));
                return;
            }
            case 2: {
                NativePlayerActivity playerActivity = this.activity;
                playerActivity.loadVideoDetails(this.aid, this.cid, playerActivity.bvid);
                return;
            }
            case 3: {
                long requestAid = this.aid;
                NativePlayerActivity playerActivity = this.activity;
                long requestCid = this.cid;
                // For a stale request nothing happens, and reloadPending keeps its value. For a
                // current one, the flag is cleared before the stream loads, with seeking
                // controlled by seekOnLoad.
                if (requestAid == playerActivity.playRequestId) {
                    playerActivity.reloadPending = false;
                    NativePlayerActivity.loadStream(playerActivity, StringUtil.joinWithInt(LocalProxy.port, "http://127.0.0.1:", "/video.mpd"), true, null, requestCid, null, playerActivity.seekOnLoad, 0L, 80);
                    return;
                }
                return;
            }
            case 4: {
                NativePlayerActivity playerActivity = this.activity;
                long requestAid = this.aid;
                long requestCid = this.cid;
                WeakReference reference = NativePlayerActivity.instanceRef;
                BilibiliApi bilibiliApi = BilibiliApi.INSTANCE;
                // The danmaku fetch runs here, and the result is handed to a WorkerTask of kind 18
                // on the UI thread.
                playerActivity.runOnUiThread(new WorkerTask(playerActivity, BilibiliApi.getCommandDanmaku(requestAid, requestCid), 18));
                return;
            }
            case 5: {
                NativePlayerActivity playerActivity = this.activity;
                long startValue = this.aid;
                long seekPosition = this.cid;
                WeakReference reference = NativePlayerActivity.instanceRef;
                // The start value is passed where the other reloads pass the cid. Seeking to
                // seekPosition is requested only when the start value is positive.
                NativePlayerActivity.loadStream(playerActivity, StringUtil.joinWithInt(LocalProxy.port, "http://127.0.0.1:", "/video.mpd"), true, null, startValue, null, startValue > 0, seekPosition, 16);
                return;
            }
            case 6: {
                NativePlayerActivity playerActivity = this.activity;
                long startValue = this.aid;
                long seekPosition = this.cid;
                WeakReference reference = NativePlayerActivity.instanceRef;
                // Same reload as action 5.
                NativePlayerActivity.loadStream(playerActivity, StringUtil.joinWithInt(LocalProxy.port, "http://127.0.0.1:", "/video.mpd"), true, null, startValue, null, startValue > 0, seekPosition, 16);
                return;
            }
            default: {
                long videoAid = this.aid;
                long videoCid = this.cid;
                NativePlayerActivity playerActivity = this.activity;
                BilibiliApi bilibiliApi = BilibiliApi.INSTANCE;
                String onlineTotal = null;
                try {
                    // Fetches the online total for this aid and cid with a 10000 timeout argument.
                    // A null body leaves the count null.
                    string = BilibiliApi.httpGet(10000, "https://api.bilibili.com/x/player/online/total?aid=" + videoAid + "&cid=" + videoCid, HttpHeaders.build(true, false));
                    if (string != null) {
                        JSONObject jSONObject = new JSONObject(string);
                        if (jSONObject.optInt("code") == 0) {
                            JSONObject optJSONObject = jSONObject.optJSONObject("data");
                            if (optJSONObject != null) {
                                // The total is read only when the response code is 0 and a data
                                // object exists.
                                onlineTotal = optJSONObject.optString("total");
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("BilibiliApi", "getOnlineCount error", e);
                }
                final String total = onlineTotal;
                // Any failure is logged and still reaches the UI, so showOnlineCount must accept
                // null.
                playerActivity.runOnUiThread(() -> playerActivity.showOnlineCount(total));
                return;
            }
        }
    }

    /**
     * All three constructors set the same four fields and differ only in parameter order.
     */
    public PlayerTask4(long aid, NativePlayerActivity nativePlayerActivity, long cid, int action) {
        this.action = action;
        this.aid = aid;
        this.activity = nativePlayerActivity;
        this.cid = cid;
    }

    public PlayerTask4(NativePlayerActivity nativePlayerActivity, long aid, long cid, int action) {
        this.action = action;
        this.activity = nativePlayerActivity;
        this.aid = aid;
        this.cid = cid;
    }
}
