package app.core;

import com.elvetix.bt.VideoDetailActivity;

/**
 * Applies the answer of a follow/unfollow of the uploader (VideoDetailTask kind 7) on the main
 * thread: the follow button flips on success, a failure only shows a toast.
 */
public final class FollowResultRunnable implements Runnable {
    public final boolean success;
    public final VideoDetailActivity activity;

    public FollowResultRunnable(boolean success, VideoDetailActivity activity) {
        this.success = success;
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (!activity.isFinishing()) {
            activity.applyFollowResult(success);
        }
    }
}
