package app.core;

import android.widget.Toast;

import com.elvetix.bt.R;
import com.elvetix.bt.VideoDetailActivity;

/**
 * Applies the answer of a like (kind 1) or a coin (kind 0) sent by VideoDetailTask2 on the main
 * thread. A like flips the liked state; a coin marks the video coined and counts one more coin.
 * Either way the action row is free again and its tints follow the new state.
 */
public final class VideoActionResult implements Runnable {
    public final VideoDetailActivity activity;
    public final boolean success;
    public final int kind;

    public VideoActionResult(VideoDetailActivity activity, boolean success, int kind) {
        this.activity = activity;
        this.success = success;
        this.kind = kind;
    }

    @Override
    public final void run() {
        VideoDetailActivity activity = this.activity;
        activity.actionBusy = false;
        if (activity.isFinishing()) {
            return;
        }
        if (!success) {
            Toast.makeText(activity, R.string.common_action_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        if (kind == 1) {
            activity.liked = !activity.liked;
            Toast.makeText(activity, activity.liked ? R.string.video_detail_liked : R.string.video_detail_like_removed,
                    Toast.LENGTH_SHORT).show();
        } else {
            activity.coined = true;
            activity.coinCount++;
            Toast.makeText(activity, activity.getString(R.string.video_detail_coin_success, activity.coinCount), Toast.LENGTH_SHORT).show();
        }
        activity.updateActionIconTints();
    }
}
