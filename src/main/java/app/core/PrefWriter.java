/*
 * Stores one preference per opcode: string lists or sets, doubles, ints and booleans, all through
 * AppPrefs. The argument type must match the opcode, otherwise the cast throws ClassCastException.
 * Some opcodes only transform the value (negating a Boolean, or testing a File) and write nothing.
 * Any opcode without its own case, including negatives and values above 28, falls to the default
 * branch and writes danmaku_mask_enabled.
 */
package app.core;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/* Writes preference values; the opcode selects the key. */
public final class PrefWriter implements ValueTransform {
    public final int opcode;

    public PrefWriter(int opcode) {
        this.opcode = opcode;
    }

    /**
     * Returns MediaHelper.UNIT after a write. Opcodes 12, 18, 21, 23 and 25 return a Boolean
     * instead and do not touch preferences.
     */
    @Override public final Object invoke(Object arg) {
        switch (this.opcode) {
        case 0:
            List<String> ids = (List) arg;
            UtilsKt.checkParameterIsNotNull("it", ids);
            AppPrefs.saveStringList("live_tab_order", ids);
            return MediaHelper.UNIT;
        case 1:
            Set enabled = (Set) arg;
            UtilsKt.checkParameterIsNotNull("it", enabled);
            // Sets are converted to lists before saving, because saveStringList takes a List.
            AppPrefs.saveStringList("enabled_pgc_categories", CollectionUtils.toList(enabled));
            return MediaHelper.UNIT;
        case 2:
            List<String> ids2 = (List) arg;
            UtilsKt.checkParameterIsNotNull("it", ids2);
            AppPrefs.saveStringList("pgc_category_order", ids2);
            return MediaHelper.UNIT;
        case 3:
            Set<String> input = (Set) arg;
            UtilsKt.checkParameterIsNotNull("it", input);
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            ArrayList fixed = new ArrayList<>();
            Iterator it = input.iterator();
            while (it.hasNext()) {
                Object element = it.next();
                // Ids not found in AppPrefs.sidebarIds are dropped. For example, input {"a",
                // "zzz"}, where only "a" is known, keeps just "a".
                if (AppPrefs.sidebarIds.contains((String) element)) {
                    fixed.add(element);
                }
            }
            Set c = CollectionUtils.toLinkedSet(fixed);
            // The fixed sidebar ids are always added back, so they stay enabled even if the input
            // left them out. Because c is a Set, an id that is already present is not added a
            // second time.
            c.addAll(AppPrefs.fixedSidebarIds);
            List<String> saved = CollectionUtils.toList(c);
            AppPrefs.saveStringList("enabled_sidebar", saved);
            return MediaHelper.UNIT;
        case 4:
            Set<String> entries = (Set) arg;
            UtilsKt.checkParameterIsNotNull("it", entries);
            AppPrefs.saveStringList("enabled_pgc_entries", CollectionUtils.toList(entries));
            return MediaHelper.UNIT;
        case 5:
            List<String> ids3 = (List) arg;
            UtilsKt.checkParameterIsNotNull("it", ids3);
            AppPrefs.saveStringList("pgc_entry_order", ids3);
            return MediaHelper.UNIT;
        case 6:
            Set<String> tabIds = (Set) arg;
            UtilsKt.checkParameterIsNotNull("it", tabIds);
            AppPrefs.saveStringList("enabled_profile_tabs", CollectionUtils.toList(tabIds));
            return MediaHelper.UNIT;
        case 7:
            List<String> tabIds2 = (List) arg;
            UtilsKt.checkParameterIsNotNull("it", tabIds2);
            AppPrefs.saveStringList("profile_tab_order", tabIds2);
            return MediaHelper.UNIT;
        case 8:
            List<String> sidebarIds = (List) arg;
            UtilsKt.checkParameterIsNotNull("it", sidebarIds);
            AppPrefs.saveSidebarOrder(sidebarIds);
            return MediaHelper.UNIT;
        case 9:
            Set<String> cats = (Set) arg;
            UtilsKt.checkParameterIsNotNull("it", cats);
            // An empty selection is never saved. It is replaced by the single category
            // "recommend".
            if (cats.isEmpty()) {
                cats = AppContextHolder.singletonSet("recommend");
            }
            AppPrefs.saveStringList("enabled_categories", CollectionUtils.toList(cats));
            return MediaHelper.UNIT;
        case 10:
            List<String> ids4 = (List) arg;
            UtilsKt.checkParameterIsNotNull("it", ids4);
            AppPrefs.saveStringList("home_category_order", ids4);
            return MediaHelper.UNIT;
        case 11:
            String hint = (String) arg;
            UtilsKt.checkParameterIsNotNull("hint", hint);
            AppPrefs.putStringPref("app_lock_hint", hint);
            return MediaHelper.UNIT;
        case 12:
            UtilsKt.checkParameterIsNotNull("it", (File) arg);
            // Only tests whether the path is an existing regular file. Nothing is written.
            return Boolean.valueOf(((File) arg).isFile());
        case 13:
            double val = ((Double) arg).doubleValue();
            // Unlike the speed below, the area is stored without any range check.
            AppPrefs.putDoublePref(val, "danmaku_area");
            return MediaHelper.UNIT;
        case 14:
            double dpsStd = ((Double) arg).doubleValue();
            // The value is clamped to 4..20 before saving. For example, 25.0 is stored as 20.0 and
            // 2.0 as 4.0.
            AppPrefs.putDoublePref(UtilsKt.coerceInDouble(dpsStd, 4.0d, 20.0d), "danmaku_speed");
            return MediaHelper.UNIT;
        case 15:
            AppPrefs.putBoolPref(AppPrefs.danmakuQualityDumpKey, ((Boolean) arg).booleanValue());
            return MediaHelper.UNIT;
        case 16:
            AppPrefs.putBoolPref(AppPrefs.danmakuSyncSpeedKey, ((Boolean) arg).booleanValue());
            return MediaHelper.UNIT;
        case 17:
            // The argument means "shown", while the key stores "hidden", so the value is inverted.
            // A true argument stores false. The same applies to the other hide_ keys, except
            // hide_duplicate_danmaku, which is stored as given.
            AppPrefs.putBoolPref("hide_top_danmaku", !((Boolean) arg).booleanValue());
            return MediaHelper.UNIT;
        case 18:
            // Pure negation with no write, matching the inverted hide_ cases around it.
            return Boolean.valueOf(!((Boolean) arg).booleanValue());
        case 19:
            AppPrefs.putBoolPref("danmaku_enabled", ((Boolean) arg).booleanValue());
            return MediaHelper.UNIT;
        case 20:
            AppPrefs.putBoolPref("hide_bottom_danmaku", !((Boolean) arg).booleanValue());
            return MediaHelper.UNIT;
        case 21:
            return Boolean.valueOf(!((Boolean) arg).booleanValue());
        case 22:
            AppPrefs.putBoolPref("hide_colorful_danmaku", !((Boolean) arg).booleanValue());
            return MediaHelper.UNIT;
        case 23:
            return Boolean.valueOf(!((Boolean) arg).booleanValue());
        case 24:
            AppPrefs.putBoolPref("hide_advanced_danmaku", !((Boolean) arg).booleanValue());
            return MediaHelper.UNIT;
        case 25:
            return Boolean.valueOf(!((Boolean) arg).booleanValue());
        case 26:
            AppPrefs.putBoolPref("hide_duplicate_danmaku", ((Boolean) arg).booleanValue());
            return MediaHelper.UNIT;
        case 27:
            int intVal = ((Integer) arg).intValue();
            // The quality filter level is clamped to 0..5. For example, 7 becomes 5 and -1 becomes
            // 0.
            AppPrefs.putIntPref(AppPrefs.danmakuQualityFilterKey, UtilsKt.coerceInInt(intVal, 0, 5));
            return MediaHelper.UNIT;
        case 28:
            AppPrefs.putBoolPref("show_interactive_danmaku", ((Boolean) arg).booleanValue());
            return MediaHelper.UNIT;
        default:
            AppPrefs.putBoolPref("danmaku_mask_enabled", ((Boolean) arg).booleanValue());
            return MediaHelper.UNIT;
        }
    }
}
