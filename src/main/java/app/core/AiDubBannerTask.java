/*
 * Continues a play request on the UI thread once its DASH stream is ready. A request that is no
 * longer the current one only clears the loading flag. Otherwise it prepares the DASH player,
 * shows a banner when an AI dub was asked for but none was found, and posts PlayerTask4 for the
 * same request and start position 300 ms later.
 */
package app.core;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

public final class AiDubBannerTask implements Runnable {
    public final long requestId;
    public final NativePlayerActivity activity;
    public final boolean needsAiDub;
    public final DubAudioTrack dubTrack;
    public final long startPosition;

    public AiDubBannerTask(long requestId, NativePlayerActivity activity, boolean needsAiDub, DubAudioTrack dubTrack, long startPosition) {
        this.requestId = requestId;
        this.activity = activity;
        this.needsAiDub = needsAiDub;
        this.dubTrack = dubTrack;
        this.startPosition = startPosition;
    }

    @Override
    public final void run() {
        NativePlayerActivity activity = this.activity;
        // A newer request has replaced playRequestId since this task was posted, so nothing is
        // prepared and nothing further is scheduled.
        if (this.requestId != activity.playRequestId) {
            activity.streamLoading = false;
            return;
        }
        activity.prepareDashPlayer();
        if (this.needsAiDub && this.dubTrack == null) {
            String string = activity.getString(R.string.player_banner_ai_dub_unavailable);
            UtilsKt.checkNotNullParam("getString(...)", string);
            activity.showBanner(string);
        }
        activity.mainHandler.postDelayed(new PlayerTask4(this.requestId, activity, this.startPosition, 0), 300L);
    }
}
