/*
 * Handles clicks on live player controls for a LivePlayerActivity. One class serves two button
 * groups, picked by mode. In mode 0, position 0 toggles audio-only, 1 toggles play and pause, and
 * any other position exits. Any other mode moves control focus to the position, performs that
 * control's action and redraws the control bar.
 */
package app.core;

import android.view.View;

import com.elvetix.bt.LivePlayerActivity;

public final class LivePlayerClickListener implements View.OnClickListener {
    public final int mode;
    public final LivePlayerActivity activity;
    public final int position;

    public LivePlayerClickListener(LivePlayerActivity activity, int position, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                LivePlayerActivity livePlayerActivity = this.activity;
                int i = LivePlayerActivity.DEFAULT_MODE;
                int position = this.position;
                if (position != 0) {
                    if (position != 1) {
                        // The player is released before finish so playback stops with the screen;
                        // a null player is skipped.
                        if (livePlayerActivity.player != null) {
                            livePlayerActivity.player.release();
                        }
                        livePlayerActivity.finish();
                        return;
                    }
                    livePlayerActivity.togglePlayPause();
                    return;
                }
                livePlayerActivity.toggleAudioOnly();
                return;
            default:
                LivePlayerActivity livePlayerActivity2 = this.activity;
                // Focus is set first so that performControlAction and renderControlBar both see
                // the clicked position.
                livePlayerActivity2.controlFocus = this.position;
                livePlayerActivity2.performControlAction();
                livePlayerActivity2.renderControlBar();
                return;
        }
    }
}
