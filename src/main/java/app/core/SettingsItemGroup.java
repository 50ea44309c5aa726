/*
 * Builds one picker list of danmaku style choices and installs it on a CommentPanel under the
 * given key. The mode chooses the list: 0 for stroke alpha, 1 for stroke width and any other value
 * for track height multiplier. Each entry carries its option value, the panel and the two item
 * sources, and is marked selected when it matches the current preference. The constructor casts
 * both Action arguments to ActionCallback3, so other Action types fail at construction.
 */
package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public final class SettingsItemGroup implements Action {

    public final String key;

    public final CommentPanel host;

    public final ActionCallback3 startSource;

    public final ActionCallback3 endSource;

    public final int mode;

    public SettingsItemGroup(CommentPanel host, String key, Action startSource, Action endSource, int mode) {
        this.mode = mode;
        this.host = host;
        this.key = key;
        this.startSource = (ActionCallback3) startSource;
        this.endSource = (ActionCallback3) endSource;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                CommentPanel panel = this.host;
                // With no panel there is nowhere to show the list, so the call returns before
                // reading any preference.
                if (panel == null) {
                    return MediaHelper.UNIT;
                }
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                int currentAlpha = AppPrefs.nativeDanmakuStrokeAlphaMin();
                int[] options = AppPrefs.bitrateOptions;
                ArrayList items = new ArrayList(options.length);
                // Alpha options are whole numbers, so selection uses exact equality; an id is
                // stroke_alpha_ followed by the value.
                for (int alpha : options) {
                    items.add(new CommentItem(StringUtil.concatInt("stroke_alpha_", alpha), String.valueOf(alpha), null, 0, alpha == currentAlpha, null, null, 0, 0, null, new SwitchTask(alpha, (ItemSource) this.startSource, panel, (ItemSource) this.endSource), 4060));
                }
                CommentPanel.setItems$default(panel, this.key, items, 0, null, 12);
                return MediaHelper.UNIT;
            }
            case 1: {
                CommentPanel panel = this.host;
                if (panel == null) {
                    return MediaHelper.UNIT;
                }
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                double currentWidth = AppPrefs.nativeDanmakuStrokeWidth();
                double[] options = AppPrefs.playbackRateOptions;
                ArrayList items = new ArrayList(options.length);
                for (double d : options) {
                    // Doubles are compared within 0.05 rather than exactly, so a stored width of
                    // 1.02 still selects the 1.0 option. Labels use Locale.US with one decimal, so
                    // the separator is always a dot.
                    items.add(new CommentItem("stroke_width_" + d, String.format(Locale.US, "%.1f", Arrays.copyOf(new Object[]{Double.valueOf(d)}, 1)), null, 0, Math.abs(d - currentWidth) < 0.05d, null, null, 0, 0, null, new DanmakuStyleTask(d, (ItemSource) this.startSource, panel, (ItemSource) this.endSource, 0), 4060));
                }
                CommentPanel.setItems$default(panel, this.key, items, 0, null, 12);
                return MediaHelper.UNIT;
            }
            default: {
                CommentPanel panel = this.host;
                if (panel == null) {
                    return MediaHelper.UNIT;
                }
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                double currentMultiplier = AppPrefs.trackHeightMultiplier();
                double[] options = AppPrefs.strokeWidthOptions;
                ArrayList items = new ArrayList(options.length);
                for (double d : options) {
                    // Follows the stroke width case, but the DanmakuStyleTask gets variant 1
                    // instead of 0 and ids start with track_height_multiplier_.
                    items.add(new CommentItem("track_height_multiplier_" + d, String.format(Locale.US, "%.1f", Arrays.copyOf(new Object[]{Double.valueOf(d)}, 1)), null, 0, Math.abs(d - currentMultiplier) < 0.05d, null, null, 0, 0, null, new DanmakuStyleTask(d, (ItemSource) this.startSource, panel, (ItemSource) this.endSource, 1), 4060));
                }
                CommentPanel.setItems$default(panel, this.key, items, 0, null, 12);
                return MediaHelper.UNIT;
            }
        }
    }
}
