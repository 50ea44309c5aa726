/*
 * Maps player actions to label string resources and turns a key code into a display name.
 * `actionLabelIds` lists 25 label ids, and `actionIndices` holds the positions 0 to 24 over that
 * table. `getKeyLabel` looks up a user-set alias in the preference string map under
 * `customKeyNamesKey`. The map is keyed by the key code's decimal text. When there is no alias, it
 * builds the name from the platform key code name.
 */
package app.core;

import android.view.KeyEvent;

import com.elvetix.bt.R;

import java.util.Map;

public abstract class ActionLabels {
    public static final int[] actionLabelIds = {
            R.string.player_dpad_action_controls,
            R.string.player_dpad_action_danmaku,
            R.string.player_key_action_settings,
            R.string.player_key_action_episodes,
            R.string.player_key_action_comments,
            R.string.player_key_action_up,
            R.string.player_key_action_related,
            R.string.settings_playback_long_press_interaction,
            R.string.settings_playback_long_press_speed,
            R.string.player_menu_action_none,
            R.string.player_menu_action_screenshot,
            R.string.player_key_action_prev_video,
            R.string.player_key_action_next_video,
            R.string.player_key_action_rewind,
            R.string.player_key_action_forward,
            R.string.player_key_action_refresh_stream,
            R.string.player_key_action_danmaku_toggle,
            R.string.player_key_action_subtitle_toggle,
            R.string.player_key_action_stats_toggle,
            R.string.player_key_action_like,
            R.string.player_key_action_coin,
            R.string.player_key_action_favorite,
            R.string.player_key_action_triple,
            R.string.player_key_action_share,
            R.string.player_key_action_up_space
    };
    /**
     * This names the same array object as `actionLabelIds`, not a copy, so a write through either
     * name is seen through both.
     */
    public static final int[] actionLabelIdsCopy = actionLabelIds;
    public static final int[] actionIndices;

    static {
        // The size 25 equals the length of `actionLabelIds`, so each label id gets exactly one
        // index.
        int[] indices = new int[25];
        for (int i = 0; i < 25; i++) indices[i] = i;
        actionIndices = indices;
    }

    public static String getKeyLabel(int keyCode) {
        AppPrefs prefs = AppPrefs.INSTANCE;
        Map stringMap = AppPrefs.getStringMap(AppPrefs.customKeyNamesKey);
        String key = String.valueOf(keyCode);

        String alias = (String) stringMap.get(key);
        // A blank alias counts as absent, so saving an empty or whitespace name falls back to the
        // generated label.
        if (alias == null || StringUtils2.isBlank(alias)) {
            alias = null;
        }
        if (alias != null) return alias;

        String name = KeyEvent.keyCodeToString(keyCode);
        UtilsKt.checkNotNull(name);

        // Only names that start with `KEYCODE_` and do not contain `UNKNOWN` are reshaped. For
        // example, `KEYCODE_DPAD_CENTER` becomes `DPAD CENTER`, with the prefix removed and each
        // underscore turned into a space.
        if (StringUtils3.startsWith(name, "KEYCODE_", false)
                && !StringUtils2.contains(name, "UNKNOWN", false)) {
            String trimmed = StringUtils2.removePrefix(name, "KEYCODE_");
            return StringUtils3.replace(trimmed, '_', ' ');
        }
        // Any other name, such as `KEYCODE_UNKNOWN` for key code 0, falls through to a numbered
        // label like "Key #0".
        return StringUtil.concatInt("Key #", keyCode);
    }
}
