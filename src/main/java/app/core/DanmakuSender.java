/*
 * Posts a danmaku comment through BilibiliApi on whatever thread runs it, then hands the outcome
 * to the player activity's main handler. The request is a form-encoded POST carrying the video
 * ids, playback progress, style fields and the csrf token from BilibiliApi.getBiliJct. The outcome
 * is folded into one error string, which is null only when the server accepted the comment and
 * returned an id. That string is posted back together with the color and text.
 */
package app.core;

import android.util.Log;

import com.elvetix.bt.NativePlayerActivity;

import java.net.URLEncoder;

import org.json.JSONObject;

public final class DanmakuSender implements Runnable {
    public final NativePlayerActivity activity;
    public final String bvid;
    public final int color;
    public final int fontSize;
    public final String message;
    public final int mode;
    public final long oid;
    public final long progress;

    public DanmakuSender(long oid, String bvid, String message, long progress, int color, int fontSize, int mode, NativePlayerActivity activity) {
        this.oid = oid;
        this.bvid = bvid;
        this.message = message;
        this.progress = progress;
        this.color = color;
        this.fontSize = fontSize;
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        long oid = this.oid;
        String text = this.message;
        long progress = this.progress;
        int color = this.color;
        int fontSize = this.fontSize;
        int mode = this.mode;
        String bvid = this.bvid;
        UtilsKt.checkParameterIsNotNull("bvid", bvid);
        String error = "exception";
        // Exceptions thrown inside the try are caught below, so those paths also reach the final
        // post; an exception with a null message is reported as "exception".
        try {
            String csrf = BilibiliApi.getBiliJct();
            // Without the csrf token no request is made.
            if (csrf == null) {
                error = "no csrf";
            } else {
                String encode = URLEncoder.encode(message, "UTF-8");
                String resp = BilibiliApi.httpPost("https://api.bilibili.com/x/v2/dm/post", "type=1&oid=" + oid + "&msg=" + encode + "&bvid=" + bvid + "&progress=" + progress + "&color=" + color + "&fontsize=" + fontSize + "&mode=" + mode + "&csrf=" + csrf, HttpHeaders.build(true, false));
                if (resp == null) {
                    error = "http error (non-200)";
                } else {
                    Log.w("BilibiliApi", "sendDanmaku resp: ".concat(resp));
                    JSONObject jSONObject = new JSONObject(resp);
                    int code = jSONObject.optInt("code", -1);
                    // A missing or non-numeric code reads as -1, so it is treated as a failure
                    // too.
                    if (code != 0) {
                        error = "code=" + code + " " + jSONObject.optString("message", "");
                    } else {
                        JSONObject data = jSONObject.optJSONObject("data");
                        String dmid = null;
                        if (data != null) {
                            String did = data.optString("dmid_str", "");
                            if (did == null || did.length() <= 0) {
                                did = null;
                            }
                            dmid = did;
                        }
                        // Fall back to the numeric id when no string id was returned.
                        if (dmid == null && data != null) {
                            // A dmid of 0 counts as absent, so a response that has data but
                            // neither id is reported as filtered.
                            long opt = data.optLong("dmid", 0L);
                            dmid = String.valueOf(opt);
                            if (opt == 0) {
                                dmid = null;
                            }
                        }
                        if (dmid == null) {
                            error = "filtered (no dmid)";
                        } else {
                            error = null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            String exceptionMessage = e.getMessage();
            error = exceptionMessage != null ? exceptionMessage : "exception";
        }
        NativePlayerActivity activity = this.activity;
        // The result goes through mainHandler so the UI work happens on the main thread; error is
        // null on success.
        activity.mainHandler.post(new TaskRunnable5(color, 5, activity, error, text));
    }
}
