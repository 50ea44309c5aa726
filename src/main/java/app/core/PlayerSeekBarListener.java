/*
 * Ties the player's seek bar to NativePlayerActivity, with progress in milliseconds. Dragging only
 * updates the seek time and preview; the player does not move until release. Touch start sets
 * userSeeking and stops the controls' hide timer. On release the activity either cancels the seek,
 * when isSeekCancelGesture accepts the recorded touch point, or moves the player, danmaku and
 * subtitles to the new point. Both paths then clear the drag state, reschedule hiding, refresh
 * progress and hide the preview.
 */
package app.core;

import androidx.media3.exoplayer.ExoPlayer;

import android.widget.SeekBar;

import com.elvetix.bt.NativePlayerActivity;

import java.lang.ref.WeakReference;

public final class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final NativePlayerActivity activity;
    
    public PlayerSeekBarListener(NativePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress changes are ignored, so only the user's drag moves the seek label
        // and preview.
        if(fromUser){
            long j = progress;
            WeakReference weakReference = NativePlayerActivity.instanceRef;
            NativePlayerActivity nativePlayerActivity = activity;
            nativePlayerActivity.updateSeekTime(j);
            nativePlayerActivity.updateSeekPreview(j);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        NativePlayerActivity nativePlayerActivity = activity;
        nativePlayerActivity.userSeeking = true;
        nativePlayerActivity.cancelHideTimer();
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        NativePlayerActivity nativePlayerActivity;
        // With a null seekBar nothing here runs, so userSeeking is left unchanged.
        if(seekBar != null) {
            long progress = (seekBar != null) ? (long) seekBar.getProgress() : 0L;
            nativePlayerActivity = activity;
            if (nativePlayerActivity.isSeekCancelGesture(nativePlayerActivity.seekTouchX, nativePlayerActivity.seekTouchY)) {
                nativePlayerActivity.cancelSeek();
            } else {
                ExoPlayer mediaPlayer = nativePlayerActivity.player;
                // Without a player, only the overlays and the shown position move.
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                }
                nativePlayerActivity.onUserSeek();
                long millis = progress;
                double d2 = millis;
                // Danmaku and subtitles take seconds, so 90500 ms becomes 90.5.
                double d3 = d2 / 1000;
                nativePlayerActivity.seekDanmaku(d3);
                nativePlayerActivity.seekSubtitles(d3);
                nativePlayerActivity.updatePosition((int) millis);
                nativePlayerActivity.shownDanmaku.clear();
                // Example with durationMs 60000: landing at 58000 clears playbackEnded, while
                // landing at 59500 leaves it as it was.
                if (millis < nativePlayerActivity.durationMs - 1000) {
                    nativePlayerActivity.playbackEnded = false;
                }
            }
            nativePlayerActivity.userSeeking = false;
            nativePlayerActivity.seekTouchX = -1.0f;
            nativePlayerActivity.seekTouchY = -1.0f;
            nativePlayerActivity.scheduleHideControls();
            nativePlayerActivity.updateProgress();
            nativePlayerActivity.hideSeekPreview();
        }
    }
}
