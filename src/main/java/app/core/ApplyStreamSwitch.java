package app.core;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

/**
 * Main thread: applies the answer of the fallback search (TrackSelectionTask) for request
 * {@code requestId}. A playable alternative becomes the stream and plays from {@code position};
 * no alternative ends the playback with the "all failed" error. An answer for an older request
 * is dropped.
 */
public final class ApplyStreamSwitch implements Runnable {
    public final long position;
    public final NativePlayerActivity activity;
    public final AdaptiveSwitchResult result;
    public final long requestId;

    public ApplyStreamSwitch(long position, NativePlayerActivity activity, AdaptiveSwitchResult result, long requestId) {
        this.position = position;
        this.activity = activity;
        this.result = result;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        NativePlayerActivity activity = this.activity;
        if (requestId != activity.playRequestId || activity.destroyed || activity.isFinishing()) {
            return;
        }
        activity.fallbackInProgress = false;
        AdaptiveSwitchResult result = this.result;
        if (result == null) {
            activity.logOverlay().error("retry  ✖ 无可用的编码/画质");
            activity.showPlayerErrorDialog(activity.getString(R.string.player_error_all_failed));
            return;
        }
        StreamInfo stream = result.qn;
        Page codec = result.codec;
        activity.streamInfo = stream;
        activity.currentQuality = stream.quality;
        activity.codecChoice = codec != null ? codec.codecName : null;
        activity.dubTrack = result.urls;
        activity.logOverlay().info("retry  ▶ 回退 " + (codec != null ? codec.label : "?") + " qn=" + stream.quality
                + (result.fnval ? " (画质变化)" : ""));
        if (stream.isDash && stream.dash != null) {
            LocalProxy.mpdContent = activity.buildDashUrl(stream);
            activity.loadStream("http://127.0.0.1:" + LocalProxy.port + "/video.mpd", true, null, position, null, false, 0L);
        } else {
            activity.loadStream(stream.url, false, null, position, stream.backupUrls, false, 0L);
        }
    }
}
