/*
 * Adapts single-argument callbacks to actions on a NativePlayerActivity, with the action chosen by
 * an id fixed at construction. Each branch casts its argument to the type it needs and returns
 * MediaHelper.UNIT. The branches open an uploader page, show a banner, step a danmaku preference
 * within fixed bounds, pick a playback speed, or store a skip flag. Danmaku steps save the
 * preference, reapply the prefs, then refresh the side panel label from the stored value.
 */
package app.core;

import android.content.Intent;
import android.widget.PopupWindow;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.UpSpaceActivity;

import java.lang.ref.WeakReference;

public final class PlayerCallback2 implements ValueTransform {
    /**
     * Ids 0 to 6 have their own cases, 7 sets opSkipDone, and any other id sets edSkipDone.
     */
    public final int actionId;
    public final NativePlayerActivity activity;

    public PlayerCallback2(NativePlayerActivity nativePlayerActivity, int actionId) {
        this.actionId = actionId;
        this.activity = nativePlayerActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.actionId) {
            case 0:
                // Expects a Boolean, which is forwarded with the fixed first argument 1.
                NativePlayerActivity.onToggleResult(1, this.activity, (Boolean) obj);
                return MediaHelper.UNIT;
            case 1: {
                NativePlayerActivity playerActivity = this.activity;
                WeakReference reference = NativePlayerActivity.instanceRef;
                Intent intent = new Intent(playerActivity, UpSpaceActivity.class);
                intent.putExtra("up_mid", ((Long) obj).longValue());
                VideoInfo nameSource = playerActivity.videoInfo;
                String face = "";
                // Expects a Long holding the uploader id. The name and face extras fall back to
                // empty strings, never null, when videoInfo or the field is missing.
                String upName = (nameSource == null || (upName = nameSource.ownerName) == null) ? "" : upName;
                intent.putExtra("up_name", upName);
                VideoInfo faceSource = playerActivity.videoInfo;
                String faceUrl = faceSource != null ? faceSource.ownerFace : null;
                if (faceUrl != null) {
                    face = faceUrl;
                }
                intent.putExtra("up_face", face);
                VideoInfo aidSource = playerActivity.videoInfo;
                // Without videoInfo the locate aid is 0, and the bvid falls back to the activity's
                // own bvid.
                intent.putExtra("locate_aid", aidSource != null ? aidSource.aid : 0L);
                VideoInfo bvidSource = playerActivity.videoInfo;
                String bvid = bvidSource != null ? bvidSource.bvid : null;
                if (bvid == null) {
                    bvid = playerActivity.bvid;
                }
                intent.putExtra("locate_bvid", bvid);
                playerActivity.startActivity(intent);
                return MediaHelper.UNIT;
            }
            case 2: {
                NativePlayerActivity playerActivity = this.activity;
                String message = (String) obj;
                WeakReference reference = NativePlayerActivity.instanceRef;
                UtilsKt.checkParameterIsNotNull("msg", message);
                playerActivity.showBanner(message);
                return MediaHelper.UNIT;
            }
            case 3: {
                NativePlayerActivity playerActivity = this.activity;
                int steps = ((Integer) obj).intValue();
                WeakReference reference = NativePlayerActivity.instanceRef;
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                double danmakuOpacity = AppPrefs.danmakuOpacity();
                double stepCount = steps;
                Double.isNaN(stepCount);
                double adjustStep = playerActivity.adjustStep();
                Double.isNaN(adjustStep);
                // Each step moves opacity by 0.01 × adjustStep, clamped to 0.1–1.0. For example,
                // 0.50 with 3 steps and a step factor of 2 gives 0.56. It is saved under
                // "danmaku_opacity".
                double coercedOpacity = UtilsKt.coerceInDouble(danmakuOpacity + (stepCount * 0.01d * adjustStep), 0.1d, 1.0d);
                AppPrefs.putDoublePref(coercedOpacity, "danmaku_opacity");
                playerActivity.applyDanmakuPrefs();
                CommentPanel commentPanel = playerActivity.commentPanel;
                if (commentPanel != null) {
                    // Rereads the saved value so the label shows the clamped result as a rounded
                    // percentage. For example, 0.56 shows "56%".
                    double currentOpacity = AppPrefs.danmakuOpacity();
                    double percent = 100;
                    Double.isNaN(percent);
                    commentPanel.updateSidePanelValue(Math.round(currentOpacity * percent) + "%");
                }
                return MediaHelper.UNIT;
            }
            case 4: {
                NativePlayerActivity playerActivity = this.activity;
                int steps = ((Integer) obj).intValue();
                WeakReference reference = NativePlayerActivity.instanceRef;
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                double danmakuFontSize = AppPrefs.danmakuFontSize();
                double delta = playerActivity.adjustStep() * steps;
                Double.isNaN(delta);
                // Font size moves by adjustStep × steps, clamped to 12–40. For example, 39 + 2
                // gives 41, which is stored as 40 and shown as "40sp".
                double coercedFontSize = UtilsKt.coerceInDouble(danmakuFontSize + delta, 12.0d, 40.0d);
                AppPrefs.putDoublePref(coercedFontSize, "danmaku_font_size");
                playerActivity.applyDanmakuPrefs();
                CommentPanel commentPanel = playerActivity.commentPanel;
                if (commentPanel != null) {
                    commentPanel.updateSidePanelValue(Math.round(AppPrefs.danmakuFontSize()) + "sp");
                }
                return MediaHelper.UNIT;
            }
            case 5: {
                NativePlayerActivity playerActivity = this.activity;
                int steps = ((Integer) obj).intValue();
                WeakReference reference = NativePlayerActivity.instanceRef;
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                double danmakuSpeed = AppPrefs.danmakuSpeed();
                double delta = playerActivity.adjustStep() * steps;
                Double.isNaN(delta);
                // Speed is clamped to 4–20 and shown with an "s" suffix, so 20.4 is saved as 20
                // and shown as "20s".
                double coercedSpeed = UtilsKt.coerceInDouble(danmakuSpeed + delta, 4.0d, 20.0d);
                AppPrefs.putDoublePref(coercedSpeed, "danmaku_speed");
                playerActivity.applyDanmakuPrefs();
                CommentPanel commentPanel = playerActivity.commentPanel;
                if (commentPanel != null) {
                    commentPanel.updateSidePanelValue(Math.round(AppPrefs.danmakuSpeed()) + "s");
                }
                return MediaHelper.UNIT;
            }
            case 6: {
                NativePlayerActivity playerActivity = this.activity;
                int index = ((Integer) obj).intValue();
                // Expects an Integer index into PLAYBACK_SPEEDS. The chosen speed is applied
                // before the popup is closed, and a popup that was never created is skipped.
                playerActivity.setPlaybackSpeed(((Number) NativePlayerActivity.PLAYBACK_SPEEDS.get(index)).doubleValue());
                PopupWindow popupWindow = playerActivity.speedPopup;
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                return MediaHelper.UNIT;
            }
            // Expects a Boolean, or null, which is stored as is.
            case 7:
                this.activity.opSkipDone = (Boolean) obj;
                return MediaHelper.UNIT;
            // Any id not matched above lands here.
            default:
                this.activity.edSkipDone = (Boolean) obj;
                return MediaHelper.UNIT;
        }
    }
}
