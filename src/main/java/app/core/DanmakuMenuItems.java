package app.core;

import android.app.Activity;

import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The danmaku style rows a player's danmaku menu shares: outline opacity, outline width and line
 * spacing. Each row opens its page of choices (SettingsItemGroup 0/1/2); a choice is stored,
 * {@code apply} gives the player's danmaku the new style and {@code rebuild} lists the menu again.
 */
public final class DanmakuMenuItems {
    private DanmakuMenuItems() {
    }

    public static List build(Activity activity, CommentPanel panel, Action apply, Action rebuild) {
        ArrayList items = new ArrayList();
        String alphaTitle = activity.getString(R.string.player_danmaku_stroke_alpha);
        items.add(new CommentItem("stroke_alpha", alphaTitle, String.valueOf(AppPrefs.nativeDanmakuStrokeAlphaMin()), 0, false, null, null, 0, 0, null,
                new SettingsItemGroup(panel, alphaTitle, apply, rebuild, 0), 4072));
        String widthTitle = activity.getString(R.string.player_danmaku_stroke_width);
        items.add(new CommentItem("stroke_width", widthTitle, String.format(Locale.US, "%.1f", AppPrefs.nativeDanmakuStrokeWidth()), 0, false, null, null, 0, 0, null,
                new SettingsItemGroup(panel, widthTitle, apply, rebuild, 1), 4072));
        String heightTitle = activity.getString(R.string.player_danmaku_track_height);
        items.add(new CommentItem("track_height", heightTitle, String.format(Locale.US, "%.1f", AppPrefs.trackHeightMultiplier()), 0, false, null, null, 0, 0, null,
                new SettingsItemGroup(panel, heightTitle, apply, rebuild, 2), 4072));
        return items;
    }
}
