package app.core;

import com.elvetix.bt.NativePlayerActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The stall self-heal's line probe (PlayerTask5 9), on the executor: every CDN host of the
 * stream's play-url answer is measured with one range read of the stream at that host, and the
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
        // The stream that plays is read at every host the answer names (its own URL with the host
        // swapped), so the lines are compared on the same file.
        LinkedHashSet hosts = new LinkedHashSet();
        for (Object url : StreamUrls.collectStreamUrls(streamUrlData)) {
            String host = StreamUrls.getHostPort(String.valueOf(url));
            if (host != null) {
                hosts.add(host);
            }
        }
        ArrayList results = new ArrayList();
        int index = 0;
        for (Object entry : hosts) {
            String host = (String) entry;
            String url = baseUrl != null && current != null ? baseUrl.replaceFirst("//" + java.util.regex.Pattern.quote(current), "//" + host) : null;
            if (url == null) {
                List urls = StreamUrls.collectStreamUrls(streamUrlData);
                for (Object candidate : urls) {
                    if (host.equals(StreamUrls.getHostPort(String.valueOf(candidate)))) {
                        url = String.valueOf(candidate);
                        break;
                    }
                }
            }
            if (url == null) {
                continue;
            }
            results.add(activity.probeLine(url, host, index++, headers));
            if (requestToken != activity.playRequestId || activity.destroyed) {
                activity.lineProbeRunning = false;
                activity.lineProbing = false;
                return;
            }
        }
        activity.runOnUiThread(new PlayerTask6(activity, requestToken, results, 1, current != null ? current : ""));
    }
}
