/*
 * Runnable that reports entering a live room, identified by roomId, to the Bilibili live web API
 * as a form POST carrying the CSRF token.
 */
package app.core;

import android.util.Log;

public final class RoomEntryReporter implements Runnable {
    public final int roomId;

    public RoomEntryReporter(int i) {
        this.roomId = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int roomId = this.roomId;
        try {
            String csrf = BilibiliApi.getBiliJct();
            // With no bili_jct token available, nothing is sent.
            if (csrf == null) {
                return;
            }
            BilibiliApi.httpPost("https://api.live.bilibili.com/xlive/web-room/v1/index/roomEntryAction",
                    "room_id=" + roomId + "&platform=web&csrf_token=" + csrf + "&csrf=" + csrf,
                    HttpHeaders.build(true, false));
        } catch (Exception e) {
            // Errors from the token lookup or the request are only logged, so they do not
            // propagate to whoever runs this.
            Log.e("BilibiliApi", "reportLiveRoomEntry error", e);
        }
    }
}
