/*
 * Deferred live-player menu action whose kind decides what value means. Kind 0 switches to the
 * stream line with that index. Kind 1 sets danmaku opacity from a percentage. Any other kind sets
 * the danmaku quality filter level. The two danmaku branches save the preference, then step the
 * side panel back and refill it with a rebuilt danmaku menu.
 */
package app.core;

import com.elvetix.bt.LivePlayerActivity;

public final class LivePlayerSettingTask implements ItemSource {
    public final int kind;
    public final LivePlayerActivity activity;
    public final int value;

    public LivePlayerSettingTask(LivePlayerActivity activity, int value, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        int i = value;
        LivePlayerActivity activity = this.activity;
        switch (kind) {
            case 0:
                CommentPanel commentPanel = activity.sidePanel;
                if (commentPanel != null) commentPanel.reset();
                // The stream is reloaded only when the chosen index differs from currentLineIndex;
                // choosing the current line just resets the panel.
                if (i != activity.currentLineIndex) LivePlayerActivity.loadStream(activity, null, i, 1);
                return MediaHelper.UNIT;
            case 1:
                // 字段保存原值，偏好里保存限定在 0.1..1.0 的值
                double opacity = activity.danmakuOpacity = i / 100.0;
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                // For example, 5 gives 0.05 in the field but 0.1 in the preference, while 80 gives
                // 0.8 in both.
                AppPrefs.putDoublePref(UtilsKt.coerceInDouble(opacity, 0.1d, 1.0d), "danmaku_opacity");
                activity.applyDanmakuSettings();
                CommentPanel commentPanel2 = activity.sidePanel;
                if (commentPanel2 != null) commentPanel2.navigateBack();
                CommentPanel commentPanel3 = activity.sidePanel;
                if (commentPanel3 != null) commentPanel3.setItems(activity.buildDanmakuMenu());
                return MediaHelper.UNIT;
            default:
                activity.qualityFilterLevel = i;
                AppPrefs appPrefs2 = AppPrefs.INSTANCE;
                // Only the stored preference is clamped to 0..5, while the activity field and the
                // filter level take the raw value. So a value of 7 stores 5 but sets both fields
                // to 7.
                AppPrefs.putIntPref(AppPrefs.danmakuQualityFilterKey, UtilsKt.coerceInInt(i, 0, 5));
                activity.qualityFilter.level = i;
                CommentPanel commentPanel4 = activity.sidePanel;
                if (commentPanel4 != null) commentPanel4.navigateBack();
                CommentPanel commentPanel5 = activity.sidePanel;
                if (commentPanel5 != null) commentPanel5.setItems(activity.buildDanmakuMenu());
                return MediaHelper.UNIT;
        }
    }
}
