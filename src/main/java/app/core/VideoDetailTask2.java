/*
 * Action that runs one video-detail API operation for a given aid, chosen by an int mode. All
 * modes except share post their results through the activity's mainHandler to a follow-up task,
 * and every mode returns MediaHelper.UNIT.
 */
package app.core;

import com.elvetix.bt.VideoDetailActivity;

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
        // Modes 0 and 4 both report to VideoActionResult; its last argument (1 for like, 0 for
        // coin) tells the two apart.
        switch (this.mode) {
            case 0:
                // Requests the opposite of the activity's current liked flag. The flag itself is
                // updated only by whatever handles the posted result.
                boolean liked = BilibiliApi.INSTANCE.likeVideo(j, !videoDetailActivity.liked);
                videoDetailActivity.mainHandler.post(new VideoActionResult(videoDetailActivity, liked, 1));
                break;
            case 1:
                String ipLocation = BilibiliApi.INSTANCE.getVideoIpLocation(j);
                // A null location posts nothing, so the UI keeps what it showed before.
                if (ipLocation != null) {
                    videoDetailActivity.mainHandler.post(new TaskDispatcher(videoDetailActivity, ipLocation, 29));
                }
                break;
            case 2:
                // Fetches the active account's favorite folders for this video and posts them to
                // PlayerTask7 with code 12.
                videoDetailActivity.mainHandler.post(new PlayerTask7(videoDetailActivity, BilibiliApi.INSTANCE.getFavoriteFolders(AccountStore.getActiveAccountId(), j), j, 12));
                break;
            case 3:
                // The result of shareVideo is not used, and nothing is posted back.
                BilibiliApi.shareVideo(j, videoDetailActivity.bvid);
                break;
            case 4:
                boolean coined = BilibiliApi.INSTANCE.coinVideo(j);
                videoDetailActivity.mainHandler.post(new VideoActionResult(videoDetailActivity, coined, 0));
                break;
            default:
                // Queries like, coin and favorite status one after another, then posts all three
                // in a single DeferredActivityUpdate so the UI is updated once.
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
