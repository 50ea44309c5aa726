/*
 * Runs one favorite-style network toggle and reports the outcome to a video detail screen. The
 * constructor used sets the mode: the (long, boolean, activity) form sets mode 0, which follows or
 * unfollows a season, and the (boolean, long, activity) form sets mode 1, which edits the
 * watch-later list. invoke makes the request through BilibiliApi. It then posts a
 * ToggleResultRunnable to the activity's main handler carrying the success flag, the requested
 * direction and the mode. Results are never delivered directly from invoke.
 */
package app.core;

import android.util.Log;

import com.elvetix.bt.VideoDetailActivity;

public final class FavoriteToggleTask implements ItemSource {
    // 0: follow/unfollow a season, 1: add to/remove from watch later
    public final int mode;
    public final long constrainedLength;
    public final boolean follow;
    public final VideoDetailActivity childInfo;

    public FavoriteToggleTask(long j, boolean z, VideoDetailActivity videoDetailActivity) {
        this.mode = 0;
        this.constrainedLength = j;
        this.follow = z;
        this.childInfo = videoDetailActivity;
    }

    public FavoriteToggleTask(boolean z, long j, VideoDetailActivity videoDetailActivity) {
        this.mode = 1;
        this.follow = z;
        this.constrainedLength = j;
        this.childInfo = videoDetailActivity;
    }

    @Override
    public final Object invoke() {
        int defaultPosition;
        int i = this.mode;
        boolean z = true;
        VideoDetailActivity activity = this.childInfo;
        long j = this.constrainedLength;
        boolean z2 = this.follow;
        switch (i) {
            case 0:
                defaultPosition = VideoDetailActivity.DEFAULT_POSITION;
                boolean z3 = false;
                // An id of zero or less skips the request entirely and reports failure.
                if (j > 0) {
                    Log.w("BilibiliApi", "followUgcSeason source=web transport=http seasonId=" + j + " follow=" + z2);
                    String str = z2 ? "fav" : "unfav";
                    // First tries the season endpoint keyed by season_id, and falls back to the
                    // folder endpoint keyed by media_id only if that fails. The toggle counts as
                    // successful if either succeeds; for follow=true the paths are "season/fav"
                    // then "folder/fav".
                    if (!BilibiliApi.modifyFavorite(j, "season/".concat(str), "season_id") && !BilibiliApi.modifyFavorite(j, "folder/".concat(str), "media_id")) {
                        z = false;
                    }
                    z3 = z;
                }
                activity.mainHandler.post(new ToggleResultRunnable(activity, z3, z2, 0));
                return MediaHelper.UNIT;
            default:
                defaultPosition = VideoDetailActivity.DEFAULT_POSITION;
                // follow selects add versus remove, and the boolean result of that call is what
                // the posted runnable receives as success.
                activity.mainHandler.post(new ToggleResultRunnable(activity, z2 ? BilibiliApi.addToWatchLater(j) : BilibiliApi.removeFromWatchLater(j), z2, 1));
                return MediaHelper.UNIT;
        }
    }
}
