/*
 * Writes one setting to AppPrefs per call, with kind choosing both the key and how obj is read: as
 * a Boolean for switches, an Integer for choices, or a List of strings for the control order.
 * Setters return MediaHelper.UNIT, while kind 12 writes nothing and returns a display string for a
 * decoder entry. Kinds are tested from 28 down to 0, and any kind left unmatched falls through to
 * the clock switch at the end. A null obj, or one of the wrong boxed type, throws when it is cast
 * or unboxed, before anything is stored.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class PrefSetter implements ValueTransform {

    /**
     * Fixed at construction; it selects the branch that invoke takes for the whole life of the
     * object.
     */
    public final int kind;

    public PrefSetter(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        if (i == 28) {
            boolean it = ((Boolean) obj).booleanValue();
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            AppPrefs.putBoolPref("gamepad_enabled", it);
            return MediaHelper.UNIT;
        }
        if (i == 27) {
            boolean it = ((Boolean) obj).booleanValue();
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            AppPrefs.putBoolPref("mouring_enabled", it);
            return MediaHelper.UNIT;
        }
        if (i == 26) {
            boolean it = ((Boolean) obj).booleanValue();
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            AppPrefs.putBoolPref("show_completion_action_hint", it);
            return MediaHelper.UNIT;
        }
        if (i == 25) {
            boolean it = ((Boolean) obj).booleanValue();
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            AppPrefs.putBoolPref("tunnel_mode_enabled", it);
            // Turning tunnel mode off also writes false to tunnel_mode_hint_shown; turning it on
            // leaves that flag as it was.
            if (!it) {
                AppPrefs.putBoolPref("tunnel_mode_hint_shown", false);
            }
            return MediaHelper.UNIT;
        }
        if (i == 24) {
            boolean it = ((Boolean) obj).booleanValue();
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            AppPrefs.putBoolPref("popup_selected_bold", it);
            return MediaHelper.UNIT;
        }
        if (i == 23) {
            int index = ((Integer) obj).intValue();
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            // The chosen index becomes a boolean: 1 stores true, and every other index, such as 0
            // or 2, stores false.
            AppPrefs.putBoolPref("banner_white_bg", index == 1);
            return MediaHelper.UNIT;
        }
        if (i == 22) {
            boolean it = ((Boolean) obj).booleanValue();
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            AppPrefs.putBoolPref("animate_comment_emotes", it);
            return MediaHelper.UNIT;
        }
        if (i == 21) {
            boolean it = ((Boolean) obj).booleanValue();
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            AppPrefs.putBoolPref("show_core_freq", it);
            return MediaHelper.UNIT;
        }
        if (i == 20) {
            boolean it = ((Boolean) obj).booleanValue();
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            AppPrefs.putBoolPref("show_app_cpu", it);
            return MediaHelper.UNIT;
        }
        if (i == 19) {
            boolean it = ((Boolean) obj).booleanValue();
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            AppPrefs.putBoolPref("return_to_detail_after_play", it);
            return MediaHelper.UNIT;
        }
        if (i == 18) {
            boolean it = ((Boolean) obj).booleanValue();
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            AppPrefs.putBoolPref("show_video_detail_before_play", it);
            // Same pattern as tunnel mode: switching the detail page off resets
            // video_detail_hint_shown to false, and switching it on keeps the flag.
            if (!it) {
                AppPrefs.putBoolPref("video_detail_hint_shown", false);
            }
            return MediaHelper.UNIT;
        }
        if (i == 17) {
            int it = ((Integer) obj).intValue();
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            // The size goes through coerceInInt with bounds 0 and 3 before it is stored, instead
            // of being written as given.
            AppPrefs.putIntPref("player_control_bar_size", UtilsKt.coerceInInt(it, 0, 3));
            return MediaHelper.UNIT;
        }
        if (i == 16) {
            // The order arrives as strings even though it holds control ids; newOrder must not be
            // null.
            List<String> newOrder = (List) obj;
            UtilsKt.checkParameterIsNotNull("newOrder", newOrder);
            AppPrefs appPrefs = AppPrefs.INSTANCE;

            // Parse, keep known controls once each, then append the missing ones.
            ArrayList validInts = new ArrayList();
            // Strings for which parseIntOrNull gives null are skipped, so they do not stop the
            // rest of the order from being saved.
            for (String str : newOrder) {
                Integer intOrNull = NumberParser.parseIntOrNull(str);
                if (intOrNull != null) {
                    validInts.add(intOrNull);
                }
            }

            ArrayList filtered = new ArrayList();
            Iterator item = validInts.iterator();
            while (item.hasNext()) {
                Object value = item.next();
                // Ids that are not in playerControlSet are dropped; for example, with newOrder
                // ["3", "x", "99"], where 3 is a known control and 99 is not, only 3 survives this
                // loop.
                if (AppPrefs.playerControlSet.contains(((Number) value).intValue())) {
                    filtered.add(value);
                }
            }

            // toArrayList yields a list that the default-order loop below can append to.
            List distinct = CollectionUtils.toArrayList(CollectionUtils.distinct(filtered));
            // Ids from defaultPlayerControlOrder that are not already present go after the user's
            // order, in the default order. An empty or all-invalid newOrder therefore stores just
            // the default order.
            Iterator item2 = AppPrefs.defaultPlayerControlOrder.iterator();
            while (item2.hasNext()) {
                int id = ((Number) item2.next()).intValue();
                if (!distinct.contains(id)) {
                    distinct.add(Integer.valueOf(id));
                }
            }

            // The ids are turned back into strings for saveStringList, with sizeOrDefault giving
            // the initial capacity; in the example, the saved list starts with "3", followed by
            // every default id other than 3 in default order.
            ArrayList result = new ArrayList(CollectionUtils.sizeOrDefault(distinct, 10));
            Iterator item3 = distinct.iterator();
            while (item3.hasNext()) {
                int i2 = ((Number) item3.next()).intValue();
                result.add(String.valueOf(i2));
            }
            AppPrefs.saveStringList("player_control_order", result);
            return MediaHelper.UNIT;

        }
        if (i == 15) {
            int it = ((Integer) obj).intValue();
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            AppPrefs.putIntPref("screenshot_format_quality", it);
            return MediaHelper.UNIT;
        }
        if (i == 14) {
            int it = ((Integer) obj).intValue();
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            AppPrefs.putIntPref("playback_completion_action", it);
            return MediaHelper.UNIT;
        }
        if (i == 13) {
            boolean it = ((Boolean) obj).booleanValue();
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            AppPrefs.putBoolPref("screenshot_include_debug_overlay", it);
            return MediaHelper.UNIT;
        }
        if (i == 12) {
            // Kind 12 expects a Map.Entry from a String key to a DecoderEntry2 and builds a label
            // from it instead of saving anything.
            Map.Entry it = (Map.Entry) obj;
            UtilsKt.checkParameterIsNotNull("<destruct>", it);
            String key = (String) it.getKey();
            DecoderEntry2 value = (DecoderEntry2) it.getValue();
            // For key k, name n, a software decoder and an empty maxResolution, the result is "k:
            // n (SW)"; a non-empty maxResolution is joined after the type with a space, giving for
            // example "k: n (HW r)".
            String type = value.isSoftware ? "SW" : "HW";
            String fullType = value.maxResolution.length() > 0 ? DrawableUtil.join(type, " ", value.maxResolution) : type;
            return key + ": " + value.name + " (" + fullType + ")";
        }
        if (i == 11) {
            boolean it = ((Boolean) obj).booleanValue();
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            AppPrefs.putBoolPref("screenshot_include_danmaku", it);
            return MediaHelper.UNIT;
        }
        if (i == 10) {
            boolean it = ((Boolean) obj).booleanValue();
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            AppPrefs.putBoolPref("screenshot_include_subtitle", it);
            return MediaHelper.UNIT;
        }
        if (i == 9) {
            boolean it = ((Boolean) obj).booleanValue();
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            AppPrefs.putBoolPref("audio_compat_mode", it);
            return MediaHelper.UNIT;
        }
        if (i == 8) {
            int it = ((Integer) obj).intValue();
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            AppPrefs.putIntPref("player_render_view_type", it);
            return MediaHelper.UNIT;
        }
        if (i == 7) {
            int it = ((Integer) obj).intValue();
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            AppPrefs.putIntPref(AppPrefs.volumeNormalizationKey, it);
            return MediaHelper.UNIT;
        }
        if (i == 6) {
            int it = ((Integer) obj).intValue();
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            AppPrefs.putIntPref(AppPrefs.audioQualityKey, it);
            return MediaHelper.UNIT;
        }
        if (i == 5) {
            int it = ((Integer) obj).intValue();
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            AppPrefs.putIntPref(AppPrefs.portraitQualityKey, it);
            return MediaHelper.UNIT;
        }
        if (i == 4) {
            int it = ((Integer) obj).intValue();
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            AppPrefs.putIntPref("preferred_quality", it);
            return MediaHelper.UNIT;
        }
        if (i == 3) {
            boolean it = ((Boolean) obj).booleanValue();
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            AppPrefs.putBoolPref("auto_downgrade_on_stutter", it);
            return MediaHelper.UNIT;
        }
        if (i == 2) {
            int it = ((Integer) obj).intValue();
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            AppPrefs.putIntPref("preferred_codec", it);
            return MediaHelper.UNIT;
        }
        if (i == 1) {
            int it = ((Integer) obj).intValue();
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            AppPrefs.putIntPref("playback_performance_mode", it);
            return MediaHelper.UNIT;
        }
        if (i == 0) {
            int it = ((Integer) obj).intValue();
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            // Only a step listed in seekStepOptions is stored; any other value, say 7 when 7 is
            // not an option, is replaced by 10.
            AppPrefs.putIntPref(AppPrefs.seekStepSecondsKey, ListUtils.contains(it, AppPrefs.seekStepOptions) ? it : 10);
            return MediaHelper.UNIT;
        }

        // Reached for kind 29 and for every kind outside 0 to 28, negative ones included.
        boolean it = ((Boolean) obj).booleanValue();
        AppPrefs appPrefs = AppPrefs.INSTANCE;
        AppPrefs.putBoolPref("hide_clock_during_playback", it);
        return MediaHelper.UNIT;
    }
}
