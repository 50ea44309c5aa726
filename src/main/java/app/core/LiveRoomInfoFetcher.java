/*
 * Fetches a live room's info in a Callable and returns the response's data object, or null. It
 * requests the room info endpoint for roomId with a timeout argument of 10000. A null response, a
 * non-zero code, missing data or any exception yields null, and exceptions are logged.
 */
package app.core;

import android.util.Log;

import com.elvetix.bt.LivePlayerActivity;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public final class LiveRoomInfoFetcher implements Callable {
    public final int roomId;

    public LiveRoomInfoFetcher(int roomId) {
        this.roomId = roomId;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        JSONObject data;
        int roomId = this.roomId;
        int defaultMode = LivePlayerActivity.DEFAULT_MODE;
        BilibiliApi bilibiliApi = BilibiliApi.INSTANCE;
        try {
            String response = BilibiliApi.httpGet(10000, "https://api.live.bilibili.com/room/v1/Room/get_info?room_id=" + roomId, HttpHeaders.build(false, false));
            if (response == null) {
                return null;
            }
            JSONObject jSONObject = new JSONObject(response);
            // A non-zero code and an absent data object both count as failure.
            if (jSONObject.optInt("code") != 0 || (data = jSONObject.optJSONObject("data")) == null) {
                return null;
            }
            return data;
        } catch (Exception e) {
            Log.e("BilibiliApi", "getLiveRoomInfo error", e);
            return null;
        }
    }
}
