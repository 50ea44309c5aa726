/*
 * Handles the result of an autoplay lookup for the native player. A result is ignored unless its
 * request id is still the activity's current request and its session id still equals
 * autoplaySession. A ReadyState starts the next video, the three Category modes stop and exit the
 * player, and any other result throws ActionException.
 */
package app.core;

import androidx.media3.exoplayer.ExoPlayer;

import android.widget.Toast;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.lang.ref.WeakReference;

public final class PlaybackResultCallback2 implements ValueTransform {
    public final NativePlayerActivity activity;
    public final long requestId;
    public final long sessionId;

    public PlaybackResultCallback2(NativePlayerActivity context, long requestId, long sessionId) {
        this.activity = context;
        this.requestId = requestId;
        this.sessionId = sessionId;
    }

    @Override
    public final Object invoke(Object obj) {
        BaseEntry transitionCategory = (BaseEntry) obj;
        WeakReference weakReference = NativePlayerActivity.instanceRef;
        UtilsKt.checkParameterIsNotNull("result", transitionCategory);
        if (this.activity.isCurrentRequest(this.requestId)) {
            if (this.sessionId == this.activity.autoplaySession) {
                if (transitionCategory instanceof ReadyState) {
                    VideoItem transitionVideo = ((ReadyState) transitionCategory).next;
                    Toast.makeText(this.activity, this.activity.getString(R.string.player_toast_autoplay, transitionVideo.title), Toast.LENGTH_SHORT).show();
                    String videoId = transitionVideo.bvid;
                    long startPositionMs = 0;
                    // Flags the following playVideo call as an autoplay start; playback begins at
                    // position 0.
                    this.activity.autoplayPending = true;
                    this.activity.playVideo(startPositionMs, videoId);
                } else if (transitionCategory.equals(Category.defaultMode) || transitionCategory.equals(Category.compactMode) || transitionCategory.equals(Category.fullMode)) {
                    UiHelper.showActivityToast(this.activity, R.string.player_toast_source_list_end, this.activity, 0);
                    ExoPlayer continuousModePlayer = this.activity.player;
                    if (continuousModePlayer != null) {
                        continuousModePlayer.stop();
                    }
                    this.activity.exitPlayer();
                } else {
                    throw new ActionException(1, false);
                }
            }
        }
        return MediaHelper.UNIT;
    }
}
