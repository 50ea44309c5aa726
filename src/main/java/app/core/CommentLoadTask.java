package app.core;

import com.elvetix.bt.NativePlayerActivity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * The stall self-heal's line probe (PlayerTask5 9), on the executor: every CDN host of the
 * stream's play-url answer is measured with one range read of the stream at that host
 * (MediaHelper.probeCdnUrls), and the
 * results go to the UI thread (PlayerTask6), which moves to a clearly faster line or stays.
 */
public final class CommentLoadTask implements Runnable {
    public final JSONObject streamUrlData;
    public final int quality;
    public final String codec;
    public final Map headers;
    public final NativePlayerActivity activity;
    public final long requestToken;
    public final int durationSec;
    public final String baseUrl;

    public CommentLoadTask(JSONObject streamUrlData, int quality, String codec, Map headers, NativePlayerActivity activity, long requestToken, int durationSec, String baseUrl) {
        this.streamUrlData = streamUrlData;
        this.quality = quality;
        this.codec = codec;
        this.headers = headers;
        this.activity = activity;
        this.requestToken = requestToken;
        this.durationSec = durationSec;
        this.baseUrl = baseUrl;
    }

    @Override
    public final void run() {
        NativePlayerActivity activity = this.activity;
        activity.lineProbeToken = requestToken;
        activity.lineProbeRunning = true;
        String current = baseUrl != null ? StreamUrls.getHostPort(baseUrl) : null;
        // The lines are measured as the CDN test measures them (each host of the answer reads the
        // same file); a newer play request or the screen's end stops the probe.
        ItemSource cancelled = () -> requestToken != activity.playRequestId || activity.destroyed;
        ArrayList results = MediaHelper.probeCdnUrls(streamUrlData, quality, codec, headers, cancelled, null);
        if (Boolean.TRUE.equals(cancelled.invoke())) {
            activity.lineProbeRunning = false;
            activity.lineProbing = false;
            return;
        }
        activity.runOnUiThread(new PlayerTask6(activity, requestToken, results, 1, current != null ? current : ""));
    }
}
