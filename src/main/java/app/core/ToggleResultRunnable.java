package app.core;

import android.widget.Toast;

import com.elvetix.bt.R;
import com.elvetix.bt.VideoDetailActivity;

/**
 * Applies the answer of a FavoriteToggleTask on the detail page's main thread. Kind 0 is the
 * collection (season) follow: on success the page takes the new state. Kind 1 is watch later
 * (added when add is set, else removed): the action row is free again. Either way a toast tells
 * the outcome.
 */
public final class ToggleResultRunnable implements Runnable {
    public final VideoDetailActivity activity;
    public final boolean success;
    public final boolean add;
    public final int kind;

    public ToggleResultRunnable(VideoDetailActivity activity, boolean success, boolean add, int kind) {
        this.activity = activity;
        this.success = success;
        this.add = add;
        this.kind = kind;
    }

    @Override
    public final void run() {
        int message;
        if (kind == 0) {
            if (success) {
                activity.seasonFollowed = add;
                activity.seasonFollowButton.setText(add ? R.string.video_detail_season_followed : R.string.video_detail_season_follow);
            }
            message = add ? R.string.video_detail_followed : R.string.video_detail_follow;
        } else {
            activity.actionBusy = false;
            message = add ? R.string.video_detail_watch_later_added : R.string.video_detail_watch_later_removed;
        }
        Toast.makeText(activity, success ? message : R.string.common_action_failed, Toast.LENGTH_SHORT).show();
    }
}
