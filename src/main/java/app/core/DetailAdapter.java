package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.widget.Toast;

import com.elvetix.bt.R;
import com.elvetix.bt.VideoDetailActivity;

/**
 * The held press on the detail page's like button (kind 1): posted 350 ms after the press, it
 * fills the progress rings of the like, coin and favourite buttons, and when they are full while
 * the button is still held it sends "like + coin + favourite" at once (a triple). The release then
 * finds the press consumed and does not like again.
 */
public final class DetailAdapter implements Runnable {
    public static final long FILL_MS = 1200L;

    public final VideoDetailActivity activity;
    public final int kind;
    public ValueAnimator animator;

    public DetailAdapter(VideoDetailActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        VideoDetailActivity activity = this.activity;
        if (activity.detailAdapter != this || activity.isFinishing()) {
            return;
        }
        ValueAnimator fill = ValueAnimator.ofFloat(0.0F, 1.0F);
        fill.setDuration(FILL_MS);
        fill.addUpdateListener(new VideoDetailAnimListener(activity, kind));
        fill.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && activity.detailAdapter == DetailAdapter.this) {
                    sendTriple();
                }
            }
        });
        animator = fill;
        fill.start();
    }

    /** Stops the fill (the button was released early). */
    public final void cancel() {
        ValueAnimator fill = animator;
        if (fill != null) {
            fill.cancel();
        }
    }

    private void sendTriple() {
        VideoDetailActivity activity = this.activity;
        VideoInfo info = activity.videoInfo;
        // The press is consumed from here on: the release must not like again.
        activity.pendingBack = false;
        if (info == null || activity.actionBusy || !activity.requireLogin()) {
            return;
        }
        activity.actionBusy = true;
        long aid = info.aid;
        activity.runOnWorker(() -> {
            boolean ok = BilibiliApi.tripleVideo(aid);
            activity.mainHandler.post(() -> {
                activity.actionBusy = false;
                if (ok) {
                    activity.liked = true;
                    activity.coined = true;
                    activity.favorited = true;
                    activity.updateActionIconTints();
                }
                Toast.makeText(activity, ok ? R.string.video_detail_triple_done : R.string.common_action_failed,
                        Toast.LENGTH_SHORT).show();
            });
            return MediaHelper.UNIT;
        });
    }
}
