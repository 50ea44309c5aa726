package app.core;

import android.app.Activity;
import android.content.Intent;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.VideoDetailActivity;

import org.json.JSONObject;

/**
 * A click on a side-panel row that has no action of its own, picked by kind. Kind 13 is the live
 * player's panel: a row carrying a video (the anchor page lists the anchor's videos) opens it, in
 * the detail screen first when that setting is on, else straight in the player. Other rows do
 * nothing.
 */
public final class PanelSelectCallback implements ValueTransform {
    public final CommentPanel panel;
    public final Activity activity;
    public final int kind;

    public PanelSelectCallback(CommentPanel panel, Activity activity, int kind) {
        this.panel = panel;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        CommentItem item = (CommentItem) value;
        JSONObject video = item != null ? item.data : null;
        String bvid = video != null ? video.optString("bvid", "") : "";
        if (bvid.length() == 0) {
            return MediaHelper.UNIT;
        }
        Intent intent;
        if (AppPrefs.isVideoDetailBeforePlay()) {
            intent = new Intent(activity, VideoDetailActivity.class);
            intent.putExtra("bvid", bvid);
            intent.putExtra("title", video.optString("title", ""));
            intent.putExtra("pic", video.optString("pic", ""));
        } else {
            intent = new Intent(activity, NativePlayerActivity.class);
            intent.putExtra("bvid", bvid);
            intent.putExtra("cid", video.optLong("cid", 0L));
        }
        panel.hide();
        activity.startActivity(intent);
        return MediaHelper.UNIT;
    }
}
