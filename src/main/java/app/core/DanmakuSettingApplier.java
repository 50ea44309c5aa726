/*
 * Applies one value picked from a list to a danmaku setting of a LivePlayerActivity. The
 * constructor captures the activity, the list, the chosen index and a kind selector. invoke then
 * writes the value into the matching activity field, saves it to AppPrefs, calls
 * applyDanmakuSettings, and finally steps the side panel back and refills it from
 * buildDanmakuMenu. Each kind runs these steps in the same order, so the saved preference and the
 * applied settings are in place before the menu is rebuilt.
 */
package app.core;

import com.elvetix.bt.LivePlayerActivity;

import java.util.List;

public final class DanmakuSettingApplier implements ItemSource {
    /**
     * Selects the setting to change: 0 is font size, 1 is area, and every other value takes the
     * duration branch, which is saved under danmaku_speed.
     */
    public final int kind;
    public final LivePlayerActivity activity;
    /**
     * The chosen entry is values.get(index) and must be a Number; an index out of range or a
     * non-number element makes invoke throw.
     */
    public final List values;
    public final int index;

    public DanmakuSettingApplier(LivePlayerActivity activity, List values, int index, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.values = values;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        int index = this.index;
        List values = this.values;
        LivePlayerActivity livePlayerActivity = this.activity;
        switch (kind) {
            case 0:
                int mode = LivePlayerActivity.DEFAULT_MODE;
                // The field keeps the raw value while the pref gets a copy clamped to 12..40, so
                // picking 50 leaves the field at 50 but saves 40.
                livePlayerActivity.danmakuFontSize = ((Number) values.get(index)).doubleValue();
                double clampedSize = UtilsKt.coerceInDouble(livePlayerActivity.danmakuFontSize, 12.0d, 40.0d);
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                AppPrefs.putDoublePref(clampedSize, "danmaku_font_size");
                livePlayerActivity.applyDanmakuSettings();
                // A null sidePanel skips both panel steps; the panel is read again after
                // navigateBack and only then given the rebuilt menu.
                CommentPanel commentPanel = livePlayerActivity.sidePanel;
                if (commentPanel != null) {
                    commentPanel.navigateBack();
                }
                CommentPanel commentPanel2 = livePlayerActivity.sidePanel;
                if (commentPanel2 != null) {
                    commentPanel2.setItems(livePlayerActivity.buildDanmakuMenu());
                    return MediaHelper.UNIT;
                }
                return MediaHelper.UNIT;
            case 1:
                int mode2 = LivePlayerActivity.DEFAULT_MODE;
                // Area is saved exactly as picked, with no clamping.
                livePlayerActivity.danmakuArea = ((Number) values.get(index)).doubleValue();
                double area = livePlayerActivity.danmakuArea;
                AppPrefs appPrefs2 = AppPrefs.INSTANCE;
                AppPrefs.putDoublePref(area, "danmaku_area");
                livePlayerActivity.applyDanmakuSettings();
                CommentPanel commentPanel3 = livePlayerActivity.sidePanel;
                if (commentPanel3 != null) {
                    commentPanel3.navigateBack();
                }
                CommentPanel commentPanel4 = livePlayerActivity.sidePanel;
                if (commentPanel4 != null) {
                    commentPanel4.setItems(livePlayerActivity.buildDanmakuMenu());
                    return MediaHelper.UNIT;
                }
                return MediaHelper.UNIT;
            default:
                int mode3 = LivePlayerActivity.DEFAULT_MODE;
                // Follows the font-size pattern but clamps to 4..20: a pick of 2 stays 2 in
                // danmakuDuration while 4 is stored.
                livePlayerActivity.danmakuDuration = ((Number) values.get(index)).doubleValue();
                double clampedSpeed = UtilsKt.coerceInDouble(livePlayerActivity.danmakuDuration, 4.0d, 20.0d);
                AppPrefs appPrefs3 = AppPrefs.INSTANCE;
                AppPrefs.putDoublePref(clampedSpeed, "danmaku_speed");
                livePlayerActivity.applyDanmakuSettings();
                CommentPanel commentPanel5 = livePlayerActivity.sidePanel;
                if (commentPanel5 != null) {
                    commentPanel5.navigateBack();
                }
                CommentPanel commentPanel6 = livePlayerActivity.sidePanel;
                if (commentPanel6 != null) {
                    commentPanel6.setItems(livePlayerActivity.buildDanmakuMenu());
                    return MediaHelper.UNIT;
                }
                return MediaHelper.UNIT;
        }
    }
}
