/*
 * Maps between list entries and list indices for picker-style settings, with kind choosing the
 * branch over one fixed list of values. Kinds 0 to 8 take a current value, a Double for 0 to 4 and
 * an Integer for 5 to 8, and return the index to preselect. They find it by nearest match, by
 * tolerance match or by exact lookup, each with its own fallback. Every other kind takes a chosen
 * index, reads the entry at that index, clamps it where the branch sets bounds, and stores it
 * through AppPrefs under a fixed key, returning MediaHelper.UNIT. In those branches an index
 * outside the list throws from values.get.
 */
package app.core;

import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class IndexMapper implements ValueTransform {
    /**
     * Kinds 0 to 28 have their own cases, and any other value writes following_red_dot_ttl_min.
     */
    public final int kind;
    /**
     * Every element is read as a Number. Kinds 5 to 8 look up with indexOf, which compares with
     * equals, so an Integer finds nothing in a list of Longs or Doubles.
     */
    public final List values;

    public IndexMapper(int kind, List values) {
        this.kind = kind;
        this.values = values;
    }

    @Override
    public final Object invoke(Object o) {
        int kind = this.kind;
        // Index returned by kinds 0, 1 and 8 when nothing matches.
        int fallback = 2;
        // -1 means no match in kinds 2 to 4.
        int found = -1;
        Integer integer = null;
        Object match = null;
        // Loop counter in kinds 2 to 4, and also the 0 stored by kinds 22 and 23 when the entry is
        // not allowed.
        int index = 0;
        List values = this.values;
        switch (kind) {
            case 0:
                {
                    // Index of the entry nearest to the given value
                    double doubleValue = (Double) o;
                    Iterator iterator;
                    Iterator iterator1 = iterator = UtilsKt.indicesOf(values).iterator();
                    IntIterator indices = (IntIterator) iterator;
                    // Scans every index and keeps the first of equally near entries, because only
                    // a strictly smaller distance replaces the match. For example, values [0.5,
                    // 1.0, 1.5] and 1.2 give index 1 (distance 0.2 against 0.3). An empty list
                    // leaves match null, and the branch returns 2.
                    if (indices.hasNext()) {
                        IntIterator cursor = (IntIterator) iterator1;
                        match = cursor.next();
                        if (indices.hasNext()) {
                            double abs = Math.abs(((Number) values.get(((Number) match).intValue())).doubleValue() - doubleValue);
                            do {
                                Object nextIdx;
                                Object nextIdx1 = nextIdx = cursor.next();
                                double abs1 = Math.abs(((Number) values.get(((Number) nextIdx).intValue())).doubleValue()
                                        - doubleValue);
                                if (Double.compare(abs, abs1) > 0) {
                                    match = nextIdx1;
                                    abs = abs1;
                                }
                            } while (indices.hasNext());
                        }
                    }
                    Integer integer1 = (Integer) match;
                    return integer1 != null ? integer1.intValue() : fallback;
                }
            case 1:
                {
                    // Same nearest-entry search as kind 0, also returning 2 on an empty list.
                    double doubleValue = (Double) o;
                    Iterator iterator;
                    Iterator iterator1 = iterator = UtilsKt.indicesOf(values).iterator();
                    IntIterator indices = (IntIterator) iterator;
                    if (indices.hasNext()) {
                        IntIterator cursor = (IntIterator) iterator1;
                        match = cursor.next();
                        if (indices.hasNext()) {
                            double abs = Math.abs(((Number) values.get(((Number) match).intValue())).doubleValue() - doubleValue);
                            do {
                                Object nextIdx;
                                Object nextIdx1 = nextIdx = cursor.next();
                                double abs1 = Math.abs(((Number) values.get(((Number) nextIdx).intValue())).doubleValue()
                                        - doubleValue);
                                if (Double.compare(abs, abs1) > 0) {
                                    match = nextIdx1;
                                    abs = abs1;
                                }
                            } while (indices.hasNext());
                        }
                    }
                    Integer integer1 = (Integer) match;
                    return integer1 != null ? integer1.intValue() : fallback;
                }
            case 2:
                {
                    // Returns the first entry within 0.05 of the value, or -1; for example, [1.0,
                    // 1.25] and 1.22 give 1.
                    double doubleValue = (Double) o;
                    for (Number number : (List<Number>) values) {
                        if (Math.abs(number.doubleValue() - doubleValue) < 0.05) {
                            found = index;
                            break;
                        }
                        index++;
                    }
                    return found;
                }
            case 3:
                {
                    // Same as kind 2 with a tighter tolerance of 0.01, so 1.22 against 1.25 now
                    // gives -1.
                    double doubleValue = (Double) o;
                    for (Number number : (List<Number>) values) {
                        if (Math.abs(number.doubleValue() - doubleValue) < 0.01) {
                            found = index;
                            break;
                        }
                        index++;
                    }
                    return found;
                }
            case 4:
                {
                    // Needs exact double equality. With no match, it falls back to indexOf(1.0),
                    // which matches only a Double element and so can still give -1. For example,
                    // [0.5, 1.0] and 0.75 give 1.
                    double doubleValue = (Double) o;
                    for (Number number : (List<Number>) values) {
                        if (number.doubleValue() == doubleValue) {
                            found = index;
                            break;
                        }
                        index++;
                    }
                    return found < 0 ? values.indexOf(Double.valueOf(1.0)) : found;
                }
            case 5:
                {
                    // Returns the index of the value, or else the index of 10, or -1 if neither is
                    // present; for example, [5, 10, 15] and 7 give 1.
                    Integer integer1 = (Integer) o;
                    integer1.intValue();
                    int indexOf = values.indexOf(integer1);
                    Integer integer2 = indexOf;
                    if (indexOf >= 0) {
                        integer = integer2;
                        match = integer;
                    }
                    return match != null ? integer.intValue() : values.indexOf(Integer.valueOf(10));
                }
            case 6:
                {
                    // Plain lookup that gives -1 when the value is absent; kind 7 behaves the
                    // same.
                    Integer integer1 = (Integer) o;
                    integer1.intValue();
                    return values.indexOf(integer1);
                }
            case 7:
                {
                    Integer integer1 = (Integer) o;
                    integer1.intValue();
                    return values.indexOf(integer1);
                }
            case 8:
                {
                    // Lookup that falls back to index 2 when the value is absent; 2 is returned
                    // even if the list is shorter than three entries.
                    Integer integer1 = (Integer) o;
                    integer1.intValue();
                    int indexOf = values.indexOf(integer1);
                    return indexOf >= 0 ? indexOf : fallback;
                }
            case 9:
                {
                    // Stores the entry as a long under buffer_max_sec. Nothing is written while
                    // AppPrefs.prefs is null, and apply writes in the background.
                    int intValue = (Integer) o;
                    AppPrefs INSTANCE = AppPrefs.INSTANCE;
                    int intValue1 = ((Number) values.get(intValue)).intValue();
                    SharedPreferences prefs = AppPrefs.prefs;
                    if (prefs != null) {
                        SharedPreferences.Editor editor = prefs.edit();
                        if (editor != null) {
                            SharedPreferences.Editor editor1 = editor.putLong("buffer_max_sec", intValue1);
                            if (editor1 != null) {
                                editor1.apply();
                            }
                        }
                    }
                    return MediaHelper.UNIT;
                }
            case 10:
                {
                    int intValue = (Integer) o;
                    AppPrefs INSTANCE = AppPrefs.INSTANCE;
                    // Clamped to 0.03 to 0.3 before saving, so a list entry of 0.5 is stored as
                    // 0.3; kinds 11 to 13, 18, 20, 21, 26 and 27 follow the same pattern with
                    // their own bounds.
                    AppPrefs.putDoublePref(UtilsKt.coerceInDouble(((Number) values.get(intValue)).doubleValue(), 0.03, 0.3), "comment_focus_alpha");
                    return MediaHelper.UNIT;
                }
            case 11:
                {
                    int intValue = (Integer) o;
                    AppPrefs INSTANCE = AppPrefs.INSTANCE;
                    AppPrefs.putDoublePref(UtilsKt.coerceInDouble(((Number) values.get(intValue)).doubleValue(), 0.5, 1.0), "video_card_overlay_alpha");
                    return MediaHelper.UNIT;
                }
            case 12:
                {
                    int intValue = (Integer) o;
                    AppPrefs INSTANCE = AppPrefs.INSTANCE;
                    AppPrefs.putDoublePref(UtilsKt.coerceInDouble(((Number) values.get(intValue)).doubleValue(), 0.2, 0.9), "video_card_theme_alpha");
                    return MediaHelper.UNIT;
                }
            case 13:
                {
                    int intValue = (Integer) o;
                    AppPrefs INSTANCE = AppPrefs.INSTANCE;
                    AppPrefs.putDoublePref(UtilsKt.coerceInDouble(((Number) values.get(intValue)).doubleValue(), 0.3, 0.9), "popup_barrier_alpha");
                    return MediaHelper.UNIT;
                }
            case 14:
                {
                    int intValue = (Integer) o;
                    AppPrefs INSTANCE = AppPrefs.INSTANCE;
                    // Kinds 14 to 16 store the entry without clamping, so only the list bounds the
                    // saved value.
                    AppPrefs.putDoublePref(((Number) values.get(intValue)).doubleValue(), "banner_bg_alpha");
                    return MediaHelper.UNIT;
                }
            case 15:
                {
                    int intValue = (Integer) o;
                    AppPrefs INSTANCE = AppPrefs.INSTANCE;
                    AppPrefs.putDoublePref(((Number) values.get(intValue)).doubleValue(), "banner_position_ratio");
                    return MediaHelper.UNIT;
                }
            case 16:
                {
                    int intValue = (Integer) o;
                    AppPrefs INSTANCE = AppPrefs.INSTANCE;
                    AppPrefs.putDoublePref(((Number) values.get(intValue)).doubleValue(), "banner_opacity");
                    return MediaHelper.UNIT;
                }
            case 17:
                {
                    int intValue = (Integer) o;
                    AppPrefs INSTANCE = AppPrefs.INSTANCE;
                    // Colour entries are stored as ints without clamping; kind 19 does the same
                    // for the popup background.
                    AppPrefs.putIntPref("panel_background_color", ((Number) values.get(intValue)).intValue());
                    return MediaHelper.UNIT;
                }
            case 18:
                {
                    int intValue = (Integer) o;
                    AppPrefs INSTANCE = AppPrefs.INSTANCE;
                    AppPrefs.putDoublePref(UtilsKt.coerceInDouble(((Number) values.get(intValue)).doubleValue(), 0.3, 1.0), "panel_background_alpha");
                    return MediaHelper.UNIT;
                }
            case 19:
                {
                    int intValue = (Integer) o;
                    AppPrefs INSTANCE = AppPrefs.INSTANCE;
                    AppPrefs.putIntPref("popup_background_color", ((Number) values.get(intValue)).intValue());
                    return MediaHelper.UNIT;
                }
            case 20:
                {
                    int intValue = (Integer) o;
                    AppPrefs INSTANCE = AppPrefs.INSTANCE;
                    AppPrefs.putDoublePref(UtilsKt.coerceInDouble(((Number) values.get(intValue)).doubleValue(), 0.3, 1.0), "popup_background_alpha");
                    return MediaHelper.UNIT;
                }
            case 21:
                {
                    int intValue = (Integer) o;
                    AppPrefs INSTANCE = AppPrefs.INSTANCE;
                    AppPrefs.putDoublePref(UtilsKt.coerceInDouble(((Number) values.get(intValue)).doubleValue(), 0.3, 1.0), "popup_text_brightness");
                    return MediaHelper.UNIT;
                }
            case 22:
                {
                    int intValue = (Integer) o;
                    AppPrefs INSTANCE = AppPrefs.INSTANCE;
                    int intValue1 = ((Number) values.get(intValue)).intValue();
                    Integer integer1 = intValue1;
                    // Stores the entry only if it is one of AppPrefs.offsetSteps, and otherwise
                    // stores 0 from index. For example, steps [0, 8, 16] and entry 12 store 0.
                    // Kind 23 does the same for the down edge.
                    if (ArrayUtils.contains(intValue1, AppPrefs.offsetSteps)) {
                        integer = integer1;
                        match = integer;
                    }
                    AppPrefs.putIntPref("directional_up_edge_inset_dp", match != null ? integer.intValue() : index);
                    return MediaHelper.UNIT;
                }
            case 23:
                {
                    int intValue = (Integer) o;
                    AppPrefs INSTANCE = AppPrefs.INSTANCE;
                    int intValue1 = ((Number) values.get(intValue)).intValue();
                    Integer integer1 = intValue1;
                    if (ArrayUtils.contains(intValue1, AppPrefs.offsetSteps)) {
                        integer = integer1;
                        match = integer;
                    }
                    AppPrefs.putIntPref("directional_down_edge_inset_dp", match != null ? integer.intValue() : index);
                    return MediaHelper.UNIT;
                }
            case 24:
                {
                    int intValue = (Integer) o;
                    AppPrefs INSTANCE = AppPrefs.INSTANCE;
                    int intValue1 = ((Number) values.get(intValue)).intValue();
                    int[] heightOptions = AppPrefs.episodeHeightOptions;
                    // Clamped between the smallest and largest of episodeHeightOptions, so an
                    // entry outside them snaps to the nearer end.
                    AppPrefs.putIntPref("video_detail_episode_min_usable_height_dp", UtilsKt.coerceInInt(intValue1, ArrayUtils.minOf(heightOptions), ArrayUtils.maxOf(heightOptions)));
                    return MediaHelper.UNIT;
                }
            case 25:
                {
                    int intValue = (Integer) o;
                    AppPrefs INSTANCE = AppPrefs.INSTANCE;
                    double doubleValue = ((Number) values.get(intValue)).doubleValue();
                    double[] steps = AppPrefs.contrastSteps;
                    UtilsKt.checkParameterIsNotNull("<this>", steps);
                    // Bounds are the first and last contrastSteps, taken by array position and not
                    // by min and max, so they assume ascending order. An empty array throws
                    // NoSuchElementException before anything is written.
                    if (steps.length == 0) {
                        throw new NoSuchElementException("Array is empty.");
                    }
                    double d = steps[0];
                    if (steps.length == 0) {
                        throw new NoSuchElementException("Array is empty.");
                    }
                    AppPrefs.putDoublePref(UtilsKt.coerceInDouble(doubleValue, d, steps[steps.length - 1]), "video_detail_episode_grid_ratio");
                    return MediaHelper.UNIT;
                }
            case 26:
                {
                    int intValue = (Integer) o;
                    AppPrefs INSTANCE = AppPrefs.INSTANCE;
                    AppPrefs.putDoublePref(UtilsKt.coerceInDouble(((Number) values.get(intValue)).doubleValue(), 0.8, 1.5), "desc_line_spacing");
                    return MediaHelper.UNIT;
                }
            case 27:
                {
                    int intValue = (Integer) o;
                    AppPrefs INSTANCE = AppPrefs.INSTANCE;
                    AppPrefs.putDoublePref(UtilsKt.coerceInDouble(((Number) values.get(intValue)).doubleValue(), 0.8, 1.5), "comment_line_spacing");
                    return MediaHelper.UNIT;
                }
            case 28:
                {
                    int intValue = (Integer) o;
                    AppPrefs INSTANCE = AppPrefs.INSTANCE;
                    // Clamped to 50 to 500; for example, an entry of 800 is stored as 500.
                    AppPrefs.putIntPref("transition_fade_in_ms", UtilsKt.coerceInInt(((Number) values.get(intValue)).intValue(), 50, 500));
                    return MediaHelper.UNIT;
                }
            default:
                {
                    int intValue = (Integer) o;
                    AppPrefs INSTANCE = AppPrefs.INSTANCE;
                    // Reached by every kind not listed above. The entry is clamped to -1 to 60, so
                    // a -1 entry is kept and 90 is stored as 60.
                    AppPrefs.putIntPref("following_red_dot_ttl_min", UtilsKt.coerceInInt(((Number) values.get(intValue)).intValue(), -1, 60));
                    return MediaHelper.UNIT;
                }
        }
    }
}
