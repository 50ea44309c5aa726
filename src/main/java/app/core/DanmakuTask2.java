/*
 * Runnable that does one of two jobs, chosen by which constructor built it and recorded in kind.
 * Kind 0 sends a live-room chat message, with its color, font size and mode, as a form POST on
 * whatever thread runs it. It turns every outcome into a nullable error string and hands that,
 * with the color and text, back through the input panel's handler. Kind 1 makes no request: it
 * only formats the same text and three numbers into a banner on the native player.
 */
package app.core;

import com.elvetix.bt.LivePlayerActivity;
import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public final class DanmakuTask2 implements Runnable {
    /**
     * 0 when built for a DanmakuInputPanel and 1 when built for a NativePlayerActivity; run casts
     * target according to this value, so the two must stay in step.
     */
    public final int kind;
    public final Object target;
    public final String text;
    public final int color;
    public final int fontSize;
    public final int mode;

    /**
     * Builds a kind 0 task. The long argument is not stored.
     */
    public DanmakuTask2(DanmakuInputPanel videoDownloadActivity, String str, int i, int i2, int i3, long j) {
        this.kind = 0;
        this.target = videoDownloadActivity;
        this.text = str;
        this.color = i;
        this.fontSize = i2;
        this.mode = i3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Stays null only when the server answers with code 0; on every other path it holds text
        // that describes the failure.
        String error;
        switch (this.kind) {
            case 0:
                DanmakuInputPanel viewerActivity = (DanmakuInputPanel) this.target;
                int i = LivePlayerActivity.DEFAULT_MODE;
                LivePlayerActivity live = (LivePlayerActivity) viewerActivity.activity;
                // roomId is the real room id once the room info is read; initialRoomId the one the room was opened with.
                int realId = live.roomId;
                Integer resolved = Integer.valueOf(realId);
                // Ids of zero or below count as unresolved. For example, roomId 0 with
                // initialRoomId 12345 sends to 12345.
                if (realId <= 0) {
                    resolved = null;
                }
                final int roomId = resolved != null ? resolved.intValue() : live.initialRoomId;
                final String text = this.text;
                final int color = this.color;
                final int fontSize = this.fontSize;
                final int mode = this.mode;
                BilibiliApi bilibiliApi = BilibiliApi.INSTANCE;
                try {
                    // When both ids are non-positive, the request is never sent and the failure is
                    // reported at once.
                    if (roomId <= 0) {
                        error = "invalid room";
                    } else {
                        // The same token goes into both the csrf and csrf_token fields; without it
                        // nothing is sent.
                        String biliJct = BilibiliApi.getBiliJct();
                        if (biliJct == null) {
                            error = "no csrf";
                        } else {
                            long now = System.currentTimeMillis() / 1000;
                            // Only the message text and the statistics JSON are URL-encoded, as
                            // UTF-8. The numbers go in as decimal digits, and rnd is the current
                            // time in whole seconds.
                            String body = "roomid=" + roomId + "&msg=" + URLEncoder.encode(text, "UTF-8") + "&rnd=" + now + "&fontsize=" + fontSize + "&color=" + color + "&mode=" + mode + "&bubble=0&room_type=0&jumpfrom=0&reply_mid=0&reply_attr=0&reply_uname=&replay_dmid=&statistics=" + URLEncoder.encode("{\"appId\":100,\"platform\":5}", "UTF-8") + "&csrf=" + biliJct + "&csrf_token=" + biliJct;
                            LinkedHashMap baseHeaders = HttpHeaders.build(true, false);
                            // Headers go into a new map so that the added Referer and Origin do
                            // not change the map that HttpHeaders.build returned.
                            LinkedHashMap headers = new LinkedHashMap(baseHeaders);
                            headers.put("Referer", "https://live.bilibili.com/");
                            headers.put("Origin", "https://live.bilibili.com");
                            String response = BilibiliApi.postForm("https://api.live.bilibili.com/msg/send", body, headers);
                            // A null result from postForm is reported as an HTTP failure.
                            if (response == null) {
                                error = "http error (non-200)";
                            } else {
                                JSONObject json = new JSONObject(response);
                                // A missing code reads as -1, so it counts as failure. The text
                                // falls back from "message" to "msg" to empty; for example
                                // {"code":10030,"message":"x"} gives "code=10030 x".
                                int code = json.optInt("code", -1);
                                error = code == 0 ? null : "code=" + code + " " + json.optString("message", json.optString("msg", ""));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Encoding, network and JSON parse errors all end here; an exception with no
                    // message becomes the word "exception".
                    String message = e.getMessage();
                    error = message == null ? "exception" : message;
                }
                // Posted whether the send worked or not, so the panel always gets an outcome on
                // its handler's thread.
                viewerActivity.handler.post(new TaskRunnable5(color, 0, viewerActivity, error, text));
                return;
            // Every kind other than 0, which in practice means kind 1.
            default:
                NativePlayerActivity activity = (NativePlayerActivity) this.target;
                WeakReference weakReference = NativePlayerActivity.instanceRef;
                // Fills the string resource with the text, color, font size and mode, then shows
                // it; nothing here touches the network.
                String string = activity.getString(R.string.player_banner_resolving_endpoint, this.text, Integer.valueOf(this.color), Integer.valueOf(this.fontSize), Integer.valueOf(this.mode));
                activity.showBanner(string);
                return;
        }
    }

    /**
     * Builds a kind 1 task for the native player; run then takes the default branch.
     */
    public DanmakuTask2(NativePlayerActivity danmakuDownloadActivity, String str, int i, int i2, int i3) {
        this.kind = 1;
        this.target = danmakuDownloadActivity;
        this.text = str;
        this.color = i;
        this.fontSize = i2;
        this.mode = i3;
    }
}
