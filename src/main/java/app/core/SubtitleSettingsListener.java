/*
 * Applies one stepped change to subtitle styling for one of two subtitle tracks. Kind 0 changes
 * font size and any other kind changes background opacity; target 0 uses the first track's
 * preference keys and any other target the second's. The Integer argument counts steps, scaled by
 * the activity's adjustStep(). The new value is clamped, stored in AppPrefs, applied through
 * applySubtitleStyle, and echoed in the comment panel.
 */
package app.core;

import android.widget.TextView;

import com.elvetix.bt.NativePlayerActivity;

import java.lang.ref.WeakReference;

public final class SubtitleSettingsListener implements ValueTransform {
    public final int kind;

    public final NativePlayerActivity activity;
    public final int target;

    public SubtitleSettingsListener(int target, int kind, NativePlayerActivity nativePlayerActivity) {
        this.kind = kind;
        this.activity = nativePlayerActivity;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        int target = this.target;
        NativePlayerActivity nativePlayerActivity = this.activity;
        switch (kind) {
            case 0: {
                // Unboxing means a null argument throws NullPointerException before anything is
                // stored.
                int intValue = (Integer) obj;
                WeakReference reference = NativePlayerActivity.instanceRef;
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                double current = target == 0 ? AppPrefs.getDoublePref(28.0d, "subtitle_font_size") : AppPrefs.getDoublePref(28.0d, "subtitle_font_size_2");
                double delta = nativePlayerActivity.adjustStep() * intValue;
                // Clamped to 16 to 48, from a default of 28. At 28, with adjustStep() returning 2
                // and one step of +1, the stored size is 30 and is shown as 30sp. At 16, a step of
                // -1 stays at 16.
                double size = UtilsKt.coerceInDouble(current + delta, 16.0d, 48.0d);
                if (target == 0) {
                    AppPrefs.putDoublePref(size, "subtitle_font_size");
                } else {
                    AppPrefs.putDoublePref(size, "subtitle_font_size_2");
                }
                // The overlay's text size is set directly before applySubtitleStyle runs for the
                // same target.
                TextView subtitleView = nativePlayerActivity.getSubtitleOverlay(target);
                if (subtitleView != null) {
                    ViewUtils.setTextSize((float) size, subtitleView);
                }
                nativePlayerActivity.applySubtitleStyle(target);
                CommentPanel panel = nativePlayerActivity.commentPanel;
                if (panel != null) {
                    panel.setSelectedValueText(Math.round(size) + "sp");
                }
                return MediaHelper.UNIT;
            }
            default: {
                int intValue = (Integer) obj;
                WeakReference reference = NativePlayerActivity.instanceRef;
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                // The stored opacity is also clamped to 0.1 to 1.0 on read, so an out-of-range
                // stored value starts from the nearest bound.
                double current = target == 0
                        ? UtilsKt.coerceInDouble(AppPrefs.getDoublePref(0.6d, AppPrefs.subtitleBgOpacityKey), 0.1d, 1.0d)
                        : UtilsKt.coerceInDouble(AppPrefs.getDoublePref(0.6d, AppPrefs.subtitleBgOpacity2Key), 0.1d, 1.0d);
                double step = nativePlayerActivity.adjustStep();
                // Each step moves opacity by one hundredth times adjustStep(). From 0.6, with a
                // factor of 5 and +1, the result is 0.65.
                double updated = intValue * 0.01d * step + current;
                if (target == 0) {
                    String key = AppPrefs.subtitleBgOpacityKey;
                    AppPrefs.putDoublePref(UtilsKt.coerceInDouble(updated, 0.1d, 1.0d), key);
                } else {
                    String key = AppPrefs.subtitleBgOpacity2Key;
                    AppPrefs.putDoublePref(UtilsKt.coerceInDouble(updated, 0.1d, 1.0d), key);
                }
                nativePlayerActivity.applySubtitleStyle(target);
                CommentPanel panel = nativePlayerActivity.commentPanel;
                if (panel != null) {
                    // Reads the preference back instead of using updated, so the text shows the
                    // clamped stored value; 0.65 prints as 65%.
                    double shown = target == 0
                            ? UtilsKt.coerceInDouble(AppPrefs.getDoublePref(0.6d, AppPrefs.subtitleBgOpacityKey), 0.1d, 1.0d)
                            : UtilsKt.coerceInDouble(AppPrefs.getDoublePref(0.6d, AppPrefs.subtitleBgOpacity2Key), 0.1d, 1.0d);
                    double percent = 100;
                    panel.setSelectedValueText(Math.round(shown * percent) + "%");
                }
                return MediaHelper.UNIT;
            }
        }
    }
}
