/*
 * Tracks one flag for whether playback is in use. When update or forceStop changes the flag, it
 * posts a PlaybackTask2 with the new state and the current time to the shared controller's
 * handler, provided a controller instance exists. acquire claims the flag only when it is clear
 * and wakes any threads waiting on this object.
 */
package app.core;

import androidx.media3.exoplayer.ExoPlayer;

import android.util.Log;

public final class PlaybackUsage {

    public boolean active;

    public PlaybackUsage() {
    }

    public synchronized void reset() {
        this.active = false;
    }

    /**
     * Does nothing when already inactive; otherwise it logs the reason and posts the inactive
     * state.
     */
    public void forceStop(String reason) {
        if (this.active) {
            Log.w("PlayerUsage", "force stop playback usage reason=".concat(reason));
            this.active = false;
        AppSharedController appShared = AppSharedController.instance;
            if (appShared != null) {
                long now = System.currentTimeMillis();
                appShared.handler.post(new PlaybackTask2(appShared, now, false, 2));
            }
        }
    }

    /**
     * Returns false at once, without waiting, when the flag is already set.
     */
    public synchronized boolean acquire() {
        if (this.active) return false;
        this.active = true;
        ((Object) this).notifyAll();
        return true;
    }

    public void update(ExoPlayer player) {
        UtilsKt.checkParameterIsNotNull("player", player);
        int state = player.getPlaybackState();
        // Active means play-when-ready is set and the player is neither idle (1) nor ended (4), so
        // a buffering or ready player counts.
        boolean nowActive = player.getPlayWhenReady() && state != 4 && state != 1;
        boolean wasActive = this.active;
        // A post happens only on a change, so repeated calls with the same player state send
        // nothing.
        if (nowActive != wasActive) {
            this.active = nowActive;
        AppSharedController appShared = AppSharedController.instance;
            if (appShared != null) {
                long now = System.currentTimeMillis();
                appShared.handler.post(new PlaybackTask2(appShared, now, nowActive, 2));
            }
        }
    }

    public PlaybackUsage(int ignored) {
    }

    public PlaybackUsage(boolean active) {
        this.active = active;
    }
}
