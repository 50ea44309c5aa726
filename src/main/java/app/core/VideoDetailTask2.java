package app.core;

import android.util.Log;

import com.elvetix.bt.VideoDetailActivity;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Runs one action for the video with this aid, picked by mode, and always returns UNIT. Results
 * reach the activity through its handler.
 */
public final class VideoDetailTask2 implements Action {

    public final long aid;
    public final int mode;
    public final VideoDetailActivity activity;

    public VideoDetailTask2(long aid, VideoDetailActivity activity, int mode) {
        this.mode = mode;
        this.aid = aid;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        VideoDetailActivity videoDetailActivity = this.activity;
        long j = this.aid;
        switch (this.mode) {
            case 0:
                // Requests the opposite of the activity's current liked state.
                boolean liked = BilibiliApi.INSTANCE.likeVideo(j, !videoDetailActivity.liked);
                videoDetailActivity.mainHandler.post(new VideoActionResult(videoDetailActivity, liked, 1));
                break;
            case 1:
                String ipLocation = BilibiliApi.INSTANCE.getVideoIpLocation(j);
                // A null location posts nothing.
                if (ipLocation != null) {
                    videoDetailActivity.mainHandler.post(new TaskDispatcher(videoDetailActivity, ipLocation, 29));
                }
                break;
            case 2:
                videoDetailActivity.mainHandler.post(new PlayerTask7(videoDetailActivity, BilibiliApi.INSTANCE.getFavoriteFolders(AccountStore.getActiveAccountId(), j), j, 12));
                break;
            case 3:
                String bvid = videoDetailActivity.bvid;
                // Share reporting is best effort; any failure is ignored.
                try {
                    Log.w("BilibiliApi", "shareVideo source=web transport=http aid=" + j);
                    String biliJct = BilibiliApi.getBiliJct();
                    // If getBiliJct returns null, no request is sent.
                    if (biliJct != null) {
                        LinkedHashMap linkedHashMap = new LinkedHashMap(HttpHeaders.build(true, false));
                        linkedHashMap.put("Content-Type", "application/x-www-form-urlencoded");
                        // bvid is appended only when it is non-empty. For example, aid 5 with
                        // token T and bvid B gives "aid=5&csrf=T&bvid=B".
                        String body = "aid=" + j + "&csrf=" + biliJct;
                        String response = BilibiliApi.httpPost("https://api.bilibili.com/x/web-interface/share/add",
                                bvid != null && bvid.length() != 0 ? body + "&bvid=" + bvid : body, linkedHashMap);
                        if (response != null) {
                            new JSONObject(response).optInt("code");
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case 4:
                boolean coined = BilibiliApi.INSTANCE.coinVideo(j);
                videoDetailActivity.mainHandler.post(new VideoActionResult(videoDetailActivity, coined, 0));
                break;
            // Like, coin and favourite status are fetched one after another, then posted together
            // as one update.
            default:
                BilibiliApi bilibiliApi = BilibiliApi.INSTANCE;
                boolean likeStatus = bilibiliApi.checkLikeStatus(j);
                int coinStatus = bilibiliApi.checkCoinStatus(j);
                boolean favoriteStatus = bilibiliApi.checkFavoriteStatus(j);
                videoDetailActivity.mainHandler.post(new DeferredActivityUpdate(videoDetailActivity, likeStatus, coinStatus, favoriteStatus, 1));
                break;
        }
        return MediaHelper.UNIT;
    }
}
