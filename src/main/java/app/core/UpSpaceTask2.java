/*
 * A Runnable whose mode selects between two actions for UpSpaceActivity. Mode 0 fetches the
 * user-card map and posts it to the activity's main handler inside a UiTask with mode 19. Any
 * other mode reports the result of a follow action, with flag meaning success. That path shows
 * toasts and restyles tabs, so it has to run on the UI thread.
 */
package app.core;

import android.util.Log;
import android.widget.Toast;

import com.elvetix.bt.R;
import com.elvetix.bt.UpSpaceActivity;

import java.util.Map;

import org.json.JSONObject;

/**
 * UpSpaceActivity 的后台任务：加载 UP 主卡片信息，或处理关注操作的结果。
 */
public final class UpSpaceTask2 implements Runnable {
    public final int mode;
    public final boolean flag;
    public final UpSpaceActivity activity;

    public UpSpaceTask2(boolean z, UpSpaceActivity upSpaceActivity, int i) {
        this.mode = i;
        this.flag = z;
        this.activity = upSpaceActivity;
    }

    @Override
    public final void run() {
        int i = this.mode;
        boolean z = this.flag;
        UpSpaceActivity upSpaceActivity = this.activity;
        switch (i) {
            case 0:
                int i2 = UpSpaceActivity.defaultFlag;
                Map cardInfo;
                // The flag picks the source: true calls fetchSpaceJson directly, parses it and
                // logs fans and attention; false uses getUserCardInfo.
                if (z) {
                    BilibiliApi api = BilibiliApi.INSTANCE;
                    long mid = upSpaceActivity.upMid;
                    // -1 appears in the log whenever a field is missing from the parsed card.
                    Object attention = -1;
                    cardInfo = null;
                    // A mid of 0 or less skips the request, leaving cardInfo null.
                    if (mid > 0L) {
                        try {
                            JSONObject json = api.fetchSpaceJson(mid);
                            if (json != null) {
                                Map parsed = BilibiliApi.parseUserCard(json);
                                Object fans;
                                if (parsed == null || (fans = parsed.get("fans")) == null) {
                                    fans = attention;
                                }
                                if (parsed != null) {
                                    Object value = parsed.get("attention");
                                    if (value != null) {
                                        attention = value;
                                    }
                                }
                                Log.w("BilibiliApi",
                                        "getUserCardInfo source=app transport=http endpoint=x/v2/space mid=" + mid
                                        + " code=0 fans=" + fans + " attention=" + attention);
                                cardInfo = parsed;
                            }
                        } catch (Exception e) {
                            // On failure the exception is logged and cardInfo stays null; the
                            // UiTask is still posted with that null.
                            Log.e("BilibiliApi", "getUserCardInfo source=app transport=http error mid=" + mid, e);
                        }
                    }
                } else {
                    cardInfo = BilibiliApi.INSTANCE.getUserCardInfo(upSpaceActivity.upMid);
                }
                // The flag is passed along so the UI task receives the same path choice.
                upSpaceActivity.mainHandler.post(new UiTask(upSpaceActivity, cardInfo, z, 19));
                return;
            default:
                if (z) {
                    // On success the follow state is flipped locally, without re-reading it from
                    // the server.
                    boolean newState = !upSpaceActivity.following;
                    upSpaceActivity.following = newState;
                    Toast.makeText(upSpaceActivity, upSpaceActivity.getString(newState ? R.string.up_space_followed : R.string.up_space_unfollowed), Toast.LENGTH_SHORT).show();
                    upSpaceActivity.refreshTabStyles();
                    // Only a new follow goes on to load the group list for that UP's
                    // GroupPickerPanel.
                    if (upSpaceActivity.following) {
                        new GroupPickerPanel(
                                upSpaceActivity,
                                upSpaceActivity.upMid,
                                upSpaceActivity.upName,
                                new LabelFormatter(16)
                        ).loadGroups();
                        return;
                    }
                    return;
                }
                int i3 = UpSpaceActivity.defaultFlag;
                // On failure only the toast is shown; following is left unchanged.
                Toast.makeText(upSpaceActivity, upSpaceActivity.getString(R.string.common_action_failed), Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
