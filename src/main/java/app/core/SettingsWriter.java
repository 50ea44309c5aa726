/*
 * Writes one user setting into AppPrefs.INSTANCE, chosen by the key fixed at construction, from
 * the value handed to invoke. Keys 0 to 7 store gamepad button mappings as strings, and keys 8 to
 * 22 store ints, booleans or a double. Keys 23 to 28, and any other key, store tab selections or
 * orders as string lists. Every branch returns MediaHelper.UNIT, so callers get no result beyond
 * the side effect.
 */
package app.core;

import java.util.List;
import java.util.Set;

public final class SettingsWriter implements ValueTransform {
    public final int key;

    public SettingsWriter(int key) {
        this.key = key;
    }

    @Override
    public final Object invoke(Object value) {
        // The value is cast to the type the branch expects. A value of another type throws
        // ClassCastException, and a null Integer or Boolean fails when it is unboxed.
        switch (this.key) {
            case 0: {
                String mapping = (String)value;
                // String and collection branches check the argument against null first, under the
                // name "it", before anything is written.
                UtilsKt.checkParameterIsNotNull("it", mapping);
                AppPrefs prefs = AppPrefs.INSTANCE;
                prefs.putStringPref("gamepad_button_a", mapping);
                return MediaHelper.UNIT;
            }
            case 1: {
                String mapping = (String)value;
                UtilsKt.checkParameterIsNotNull("it", mapping);
                AppPrefs prefs = AppPrefs.INSTANCE;
                prefs.putStringPref("gamepad_button_b", mapping);
                return MediaHelper.UNIT;
            }
            case 2: {
                String mapping = (String)value;
                UtilsKt.checkParameterIsNotNull("it", mapping);
                AppPrefs prefs = AppPrefs.INSTANCE;
                prefs.putStringPref("gamepad_button_x", mapping);
                return MediaHelper.UNIT;
            }
            case 3: {
                String mapping = (String)value;
                UtilsKt.checkParameterIsNotNull("it", mapping);
                AppPrefs prefs = AppPrefs.INSTANCE;
                prefs.putStringPref("gamepad_button_y", mapping);
                return MediaHelper.UNIT;
            }
            case 4: {
                String mapping = (String)value;
                UtilsKt.checkParameterIsNotNull("it", mapping);
                AppPrefs prefs = AppPrefs.INSTANCE;
                prefs.putStringPref("gamepad_button_l1", mapping);
                return MediaHelper.UNIT;
            }
            case 5: {
                String mapping = (String)value;
                UtilsKt.checkParameterIsNotNull("it", mapping);
                AppPrefs prefs = AppPrefs.INSTANCE;
                prefs.putStringPref("gamepad_button_r1", mapping);
                return MediaHelper.UNIT;
            }
            case 6: {
                String mapping = (String)value;
                UtilsKt.checkParameterIsNotNull("it", mapping);
                AppPrefs prefs = AppPrefs.INSTANCE;
                prefs.putStringPref("gamepad_button_l2", mapping);
                return MediaHelper.UNIT;
            }
            case 7: {
                String mapping = (String)value;
                UtilsKt.checkParameterIsNotNull("it", mapping);
                AppPrefs prefs = AppPrefs.INSTANCE;
                prefs.putStringPref("gamepad_button_r2", mapping);
                return MediaHelper.UNIT;
            }
            case 8: {
                // The int is stored as given, with no range check; the same holds for keys 17 and
                // 18.
                int option = (Integer)value;
                AppPrefs prefs = AppPrefs.INSTANCE;
                prefs.putIntPref("recommend_api_source", option);
                return MediaHelper.UNIT;
            }
            case 9: {
                // Boolean toggles are written directly, one preference per key.
                boolean enabled = (Boolean)value;
                AppPrefs prefs = AppPrefs.INSTANCE;
                prefs.putBoolPref("show_pbp_curve", enabled);
                return MediaHelper.UNIT;
            }
            case 10: {
                boolean enabled = (Boolean)value;
                AppPrefs prefs = AppPrefs.INSTANCE;
                prefs.putBoolPref("show_pbp_watched", enabled);
                return MediaHelper.UNIT;
            }
            case 11: {
                boolean enabled = (Boolean)value;
                AppPrefs prefs = AppPrefs.INSTANCE;
                prefs.putBoolPref("show_playback_flow_log", enabled);
                return MediaHelper.UNIT;
            }
            case 12: {
                boolean enabled = (Boolean)value;
                AppPrefs prefs = AppPrefs.INSTANCE;
                prefs.putBoolPref("personalized_recommend_enabled", enabled);
                return MediaHelper.UNIT;
            }
            case 13: {
                int option = (Integer)value;
                AppPrefs prefs = AppPrefs.INSTANCE;
                // The int selects an entry of AppPrefs.speedPresets, and that double is stored
                // under side_panel_width. An index outside the array throws
                // ArrayIndexOutOfBoundsException before anything is written.
                prefs.putDoublePref(AppPrefs.speedPresets[option], "side_panel_width");
                return MediaHelper.UNIT;
            }
            case 14: {
                boolean enabled = (Boolean)value;
                AppPrefs prefs = AppPrefs.INSTANCE;
                prefs.putBoolPref("video_card_rollback_enabled", enabled);
                // Turning the rollback feature off also resets rollback_tooltip_shown to false;
                // turning it on leaves that flag untouched.
                if (!enabled) {
                    prefs.putBoolPref("rollback_tooltip_shown", false);
                }
                return MediaHelper.UNIT;
            }
            case 15: {
                boolean enabled = (Boolean)value;
                AppPrefs prefs = AppPrefs.INSTANCE;
                prefs.putBoolPref("auto_refresh_on_launch", enabled);
                return MediaHelper.UNIT;
            }
            case 16: {
                boolean enabled = (Boolean)value;
                AppPrefs prefs = AppPrefs.INSTANCE;
                prefs.putBoolPref("right_enter_card", enabled);
                return MediaHelper.UNIT;
            }
            case 17: {
                int option = (Integer)value;
                AppPrefs prefs = AppPrefs.INSTANCE;
                prefs.putIntPref("transition_animation_mode", option);
                return MediaHelper.UNIT;
            }
            case 18: {
                int option = (Integer)value;
                AppPrefs prefs = AppPrefs.INSTANCE;
                prefs.putIntPref("menu_key_action", option);
                return MediaHelper.UNIT;
            }
            case 19: {
                int option = (Integer)value;
                AppPrefs prefs = AppPrefs.INSTANCE;
                // The int option becomes a boolean, and only 1 maps to true. Example: 0 stores
                // false, 1 stores true, and 2 also stores false.
                prefs.putBoolPref("app_api_enabled", option == 1);
                return MediaHelper.UNIT;
            }
            case 20: {
                int option = (Integer)value;
                AppPrefs prefs = AppPrefs.INSTANCE;
                // The layout option passes through UtilsKt.coerceIn with bounds 0 and 1 before it
                // is stored.
                prefs.putIntPref("video_detail_layout", UtilsKt.coerceIn(option, 0, 1));
                return MediaHelper.UNIT;
            }
            case 21: {
                boolean enabled = (Boolean)value;
                AppPrefs prefs = AppPrefs.INSTANCE;
                prefs.putBoolPref("video_detail_show_description", enabled);
                return MediaHelper.UNIT;
            }
            case 22: {
                boolean enabled = (Boolean)value;
                AppPrefs prefs = AppPrefs.INSTANCE;
                prefs.putBoolPref("video_detail_show_tags", enabled);
                return MediaHelper.UNIT;
            }
            case 23: {
                Set tabs = (Set)value;
                UtilsKt.checkParameterIsNotNull("it", tabs);
                AppPrefs prefs = AppPrefs.INSTANCE;
                // The set is copied to a list before saving, so the stored order is whatever order
                // the set iterates in.
                prefs.saveStringList("enabled_dynamic_tabs", CollectionsKt.toList(tabs));
                return MediaHelper.UNIT;
            }
            case 24: {
                List order = (List)value;
                UtilsKt.checkParameterIsNotNull("it", order);
                AppPrefs prefs = AppPrefs.INSTANCE;
                // Order lists are saved as given, keeping the caller's sequence.
                prefs.saveStringList("dynamic_tab_order", order);
                return MediaHelper.UNIT;
            }
            case 25: {
                Set tabs = (Set)value;
                UtilsKt.checkParameterIsNotNull("it", tabs);
                AppPrefs prefs = AppPrefs.INSTANCE;
                prefs.saveStringList("enabled_following_tabs", CollectionsKt.toList(tabs));
                return MediaHelper.UNIT;
            }
            case 26: {
                List order = (List)value;
                UtilsKt.checkParameterIsNotNull("it", order);
                AppPrefs prefs = AppPrefs.INSTANCE;
                prefs.saveStringList("following_tab_order", order);
                return MediaHelper.UNIT;
            }
            case 27: {
                Set tabs = (Set)value;
                UtilsKt.checkParameterIsNotNull("it", tabs);
                AppPrefs prefs = AppPrefs.INSTANCE;
                prefs.saveStringList("enabled_history_tabs", CollectionsKt.toList(tabs));
                return MediaHelper.UNIT;
            }
            case 28: {
                List order = (List)value;
                UtilsKt.checkParameterIsNotNull("it", order);
                AppPrefs prefs = AppPrefs.INSTANCE;
                prefs.saveStringList("history_tab_order", order);
                return MediaHelper.UNIT;
            }
            // Any key outside 0 to 28, negative ones included, lands here and writes the live tab
            // set.
            default: {
                Set tabs = (Set)value;
                UtilsKt.checkParameterIsNotNull("it", tabs);
                AppPrefs prefs = AppPrefs.INSTANCE;
                prefs.saveStringList("enabled_live_tabs", CollectionsKt.toList(tabs));
                return MediaHelper.UNIT;
            }
        }
    }
}
