/*
 * Copies three held values onto the player activity and then invokes the action, so the action
 * sees them already stored.
 */
package app.core;

import com.elvetix.bt.NativePlayerActivity;

/** Stores the pending state on the activity, then runs the given action. */
public final class PlaybackStateTask implements Runnable {
    public final NativePlayerActivity activity;
    public final boolean pendingPlay;
    public final int pendingSpeed;
    public final boolean pendingMuted;
    public final ItemSource action;

    public PlaybackStateTask(NativePlayerActivity activity, boolean pendingPlay, int pendingSpeed,
                             boolean pendingMuted, ItemSource action) {
        this.activity = activity;
        this.pendingPlay = pendingPlay;
        this.pendingSpeed = pendingSpeed;
        this.pendingMuted = pendingMuted;
        this.action = action;
    }

    @Override public void run() {
        // pendingPlay is stored as liked, pendingSpeed as coinCount and pendingMuted as favorited.
        activity.liked = pendingPlay;
        activity.coinCount = pendingSpeed;
        activity.favorited = pendingMuted;
        // The action's return value is discarded.
        action.invoke();
    }
}
