package app.core;

import com.elvetix.bt.NativePlayerActivity;

/**
 * UI-thread step with the follow, like, coin and favourite state of video aid (PlayerTask4 1 looks
 * them up). A result for a video that no longer plays is dropped.
 */
public final class InteractionStatusUpdate implements Runnable {
    public final NativePlayerActivity activity;
    public final long aid;
    public final boolean following;
    public final boolean liked;
    public final int coins;
    public final boolean favorited;

    public InteractionStatusUpdate(NativePlayerActivity activity, long aid, boolean following, boolean liked, int coins, boolean favorited) {
        this.activity = activity;
        this.aid = aid;
        this.following = following;
        this.liked = liked;
        this.coins = coins;
        this.favorited = favorited;
    }

    @Override
    public final void run() {
        NativePlayerActivity activity = this.activity;
        if (activity.aid != this.aid || activity.destroyed) {
            return;
        }
        activity.following = this.following;
        activity.liked = this.liked;
        activity.coinCount = this.coins;
        activity.favorited = this.favorited;
    }
}
