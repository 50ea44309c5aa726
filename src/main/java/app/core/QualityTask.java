/*
 * Applies a quality choice, with kind selecting live video, audio or on-demand video quality. Each
 * branch compares the chosen quality with previousQuality and triggers a switch only when they
 * differ, then resets the matching panel.
 */
package app.core;

import com.elvetix.bt.LivePlayerActivity;
import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.lang.ref.WeakReference;

public final class QualityTask implements Action {
    public final int kind;
    /**
     * The meaning depends on kind: the LivePlayerActivity for kind 0, the chosen
     * AudioQualityOption for kind 1, and the chosen VideoQuality otherwise; activity holds the
     * counterpart (the LiveQuality for kind 0, the NativePlayerActivity otherwise).
     */
    public final Object host;
    public final Object activity;
    public final int previousQuality;

    public QualityTask(Object obj, Object obj2, int i, int i2) {
        this.kind = i2;
        this.host = obj;
        this.activity = obj2;
        this.previousQuality = i;
    }

    /**
     * Short form for video quality: it always sets kind 2, which falls into the default branch.
     */
    public QualityTask(VideoQuality videoQuality, int i, NativePlayerActivity nativePlayerActivity) {
        this.kind = 2;
        this.host = videoQuality;
        this.previousQuality = i;
        this.activity = nativePlayerActivity;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        Object obj = this.host;
        int i2 = this.previousQuality;
        Object obj2 = this.activity;
        switch (i) {
            case 0:
                LivePlayerActivity livePlayerActivity = (LivePlayerActivity) obj;
                int qualityNumber2 = ((LiveQuality) obj2).qualityNumber;
                CommentPanel commentPanel = livePlayerActivity.sidePanel;
                // In the live branch the side panel is reset first, whether or not the quality
                // changed.
                if (commentPanel != null) {
                    commentPanel.reset();
                }
                // Picking the current quality does nothing beyond the reset; a new one is stored
                // as the last live quality and the stream is reloaded at it.
                if (qualityNumber2 != i2) {
                    AppPrefs appPrefs = AppPrefs.INSTANCE;
                    AppPrefs.putIntPref(AppPrefs.liveLastQnKey, qualityNumber2);
                    LivePlayerActivity.loadStream(livePlayerActivity, qualityNumber2, null, 2);
                }
                break;
            case 1:
                AudioQualityOption audioQualityOption = (AudioQualityOption) obj;
                NativePlayerActivity nativePlayerActivity = (NativePlayerActivity) obj2;
                WeakReference weakReference = NativePlayerActivity.instanceRef;
                // An unavailable audio option only shows a banner naming its label; no switch
                // happens and the comment panel is not reset.
                if (audioQualityOption.unavailable) {
                    String string = nativePlayerActivity.getString(R.string.player_quality_vip, audioQualityOption.label);
                    UtilsKt.checkNotNullParam("getString(...)", string);
                    nativePlayerActivity.showBanner(string);
                    break;
                } else {
                    int i3 = audioQualityOption.qualityId;
                    if (i3 != i2) {
                        nativePlayerActivity.switchAudio(i3);
                    }
                    CommentPanel commentPanel2 = nativePlayerActivity.commentPanel;
                    if (commentPanel2 != null) {
                        commentPanel2.reset();
                    }
                }
                break;
            default:
                VideoQuality videoQuality = (VideoQuality) obj;
                NativePlayerActivity nativePlayerActivity2 = (NativePlayerActivity) obj2;
                WeakReference weakReference2 = NativePlayerActivity.instanceRef;
                int i4 = videoQuality.qn;
                if (i4 != i2) {
                    nativePlayerActivity2.switchQuality(i4, null);
                }
                CommentPanel commentPanel3 = nativePlayerActivity2.commentPanel;
                if (commentPanel3 != null) {
                    commentPanel3.reset();
                }
                break;
        }
        return MediaHelper.UNIT;
    }
}
