package app.core;

import android.widget.Toast;

import com.elvetix.bt.R;
import com.elvetix.bt.VideoDetailActivity;

/**
 * Applies the answers of a like/coin/favourite triple (VideoDetailUpdateTask) on the main thread:
 * each requested action that went through is marked on the activity, the action row is free
 * again, its tints follow, and a toast tells whether every requested action went through.
 */
public final class VideoDetailUpdate implements Runnable {
    public final VideoDetailActivity activity;
    public final boolean likeOk;
    public final boolean likeRequested;
    public final boolean coinOk;
    public final boolean coinRequested;
    public final boolean favoriteOk;
    public final boolean favoriteRequested;

    public VideoDetailUpdate(VideoDetailActivity activity, boolean likeOk, boolean likeRequested, boolean coinOk, boolean coinRequested, boolean favoriteOk, boolean favoriteRequested) {
        this.activity = activity;
        this.likeOk = likeOk;
        this.likeRequested = likeRequested;
        this.coinOk = coinOk;
        this.coinRequested = coinRequested;
        this.favoriteOk = favoriteOk;
        this.favoriteRequested = favoriteRequested;
    }

    @Override
    public final void run() {
        VideoDetailActivity activity = this.activity;
        activity.actionBusy = false;
        if (activity.isFinishing()) {
            return;
        }
        if (likeRequested && likeOk) {
            activity.liked = true;
        }
        if (coinRequested && coinOk) {
            activity.coined = true;
        }
        if (favoriteRequested && favoriteOk) {
            activity.favorited = true;
        }
        activity.updateActionIconTints();
        // Unrequested actions report true, so this is false only when a requested one failed.
        boolean allOk = likeOk && coinOk && favoriteOk;
        Toast.makeText(activity, allOk ? R.string.video_detail_triple_done : R.string.common_action_failed, Toast.LENGTH_SHORT).show();
    }
}
