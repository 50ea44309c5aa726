package app.core;

import android.app.Activity;
import android.util.Log;

import com.elvetix.bt.BTApp;
import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.PgcDetailActivity;

import java.util.Set;

import org.json.JSONObject;

/**
 * Kinds 0 and 1 rebuild the main activity's layout; any other kind follows or unfollows the detail
 * activity's season.
 */
public final class FollowTask implements Action, ItemSource {
    public final int kind;
    public final boolean follow;
    public final Activity activity;

    public FollowTask(Activity activity, boolean z, int i) {
        this.kind = i;
        this.activity = activity;
        this.follow = z;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                NativeMainActivity nativeMainActivity = (NativeMainActivity) activity;
                Set set = NativeMainActivity.preloadTabIndices;
                // follow is passed through as the layout flag before setup and returning to the
                // player.
                nativeMainActivity.buildLayout(follow);
                BTApp app = BTApp.instance;
                app.attachActivityComponents(nativeMainActivity);
                nativeMainActivity.returnToPlayerActivity();
                break;
            case 1:
                NativeMainActivity nativeMainActivity2 = (NativeMainActivity) activity;
                Set set2 = NativeMainActivity.preloadTabIndices;
                // Kind 1 follows the accepted agreement, which is kept so it is asked only once.
                AppPrefs.putBoolPref("startup_agreement_accepted_v1", true);
                nativeMainActivity2.buildLayout(follow);
                BTApp app2 = BTApp.instance;
                app2.attachActivityComponents(nativeMainActivity2);
                nativeMainActivity2.returnToPlayerActivity();
                break;
            default:
                PgcDetailActivity pgcDetailActivity = (PgcDetailActivity) activity;
                int i = PgcDetailActivity.defaultZero;
                BilibiliApi bilibiliApi = BilibiliApi.INSTANCE;
                long j = pgcDetailActivity.seasonId;
                boolean z = follow;
                boolean z2 = false;
                try {
                    String biliJct = BilibiliApi.getBiliJct();
                    // Without a csrf token no request is sent and the result is reported as
                    // failure.
                    if (biliJct != null && biliJct.length() != 0) {
                        StringBuilder sb = new StringBuilder("season_id=");
                        sb.append(j);
                        sb.append("&csrf=");
                        sb.append(biliJct);
                        String httpPost = BilibiliApi.httpPost(z ? "https://api.bilibili.com/pgc/web/follow/add" : "https://api.bilibili.com/pgc/web/follow/del", sb.toString(), HttpHeaders.build(true, false));
                        if (httpPost != null) {
                            JSONObject jSONObject = new JSONObject(httpPost);
                            int optInt = jSONObject.optInt("code");
                            // Only code 0 counts as success; other codes are logged with the
                            // server message.
                            if (optInt != 0) {
                                Log.w("BilibiliApi", "followPgcSeason failed: season=" + j + " follow=" + z + " code=" + optInt + " msg=" + jSONObject.optString("message"));
                            }
                            if (optInt == 0) {
                                z2 = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including malformed JSON, is logged and counted as failure.
                    Log.w("BilibiliApi", "followPgcSeason season=" + j + " follow=" + z + " exception", e);
                }
                // The outcome is always posted to the main handler, whether or not the request
                // succeeded.
                pgcDetailActivity.mainHandler.post(new PgcDetailUiTask(pgcDetailActivity, z2, z, 1));
                break;
        }
        return MediaHelper.UNIT;
    }
}
