/*
 * Click handler for one key row. It shares a selected-key counter and two flags with other code,
 * stores per-key gesture lock state in AppPrefs as a boolean map, and rebuilds the row's action
 * items through MediaUtils.updateActionItems.
 */
package app.core;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按键行的点击监听
 * <p>
 * 先记录按键下标；若 firstState 已置位且 secondState 未置位，只刷新操作项；
 * 否则切换该按键的手势锁定并保存，再刷新操作项和设置面板。
 * <p>
 * 最后清除 firstState 与 secondState。
 */
public final class SettingToggleListener implements View.OnClickListener {
    /**
     * Shared counter that receives the clicked key index and is then passed to updateActionItems.
     */
    public final MutableInt target;
    public final int keyIndex;
    public final Flag firstState;
    public final Flag secondState;
    public final LinearLayout row;
    public final SettingsValueSupplier refresher;
    public final MutableInt options;
    public final ArrayList items;
    public final int column;
    public final float scale;
    public final Activity activity;
    public final ArrayList list;

    /**
     * @param keyIndex 按键下标
     */
    public SettingToggleListener(MutableInt mutableInt, int keyIndex, Flag flag, Flag flag2, LinearLayout linearLayout, SettingsValueSupplier settingsValueSupplier, MutableInt mutableInt2, ArrayList arrayList, int i, float f, Activity activity, ArrayList arrayList2) {
        this.target = mutableInt;
        this.keyIndex = keyIndex;
        this.firstState = flag;
        this.secondState = flag2;
        this.row = linearLayout;
        this.refresher = settingsValueSupplier;
        this.options = mutableInt2;
        this.items = arrayList;
        this.column = i;
        this.scale = f;
        this.activity = activity;
        this.list = arrayList2;
    }

    @Override
    public final void onClick(View view) {
        // Set before branching so both paths rebuild action items for this key.
        this.target.value = this.keyIndex;
        Flag firstFlag = this.firstState;
        if (firstFlag.value && !this.secondState.value) {
            LinearLayout linearLayout = this.row;
            // Focus is requested only when the row lacks it.
            if (!linearLayout.hasFocus()) {
                linearLayout.requestFocus();
            }
            MediaUtils.updateActionItems(this.target, this.options, this.items, this.column, this.scale, this.activity, this.list);
        } else {
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            // The new value inverts the stored lock, so a locked key becomes unlocked and an
            // unlocked one becomes locked.
            boolean z = !AppPrefs.isGestureLocked(this.keyIndex);
            String key = AppPrefs.touchGestureLocksKey;
            Map boolMap = AppPrefs.getBoolMap(key);
            // The stored map is copied into a LinkedHashMap before the change, so the map returned
            // by getBoolMap is left untouched and entry order is kept.
            LinkedHashMap updated = new LinkedHashMap<>(boolMap);
            // Entries are keyed by the decimal string of the index, so index 3 is stored under
            // "3".
            String strValueOf = String.valueOf(this.keyIndex);
            updated.put(strValueOf, z);
            AppPrefs.saveBoolMap(key, updated);
            LinearLayout linearLayout2 = this.row;
            if (!linearLayout2.hasFocus()) {
                linearLayout2.requestFocus();
            }
            MediaUtils.updateActionItems(this.target, this.options, this.items, this.column, this.scale, this.activity, this.list);
            // Only this path changes a stored value, so only this path refreshes the panel.
            this.refresher.refresh();
        }
        // Both flags are cleared on every click, so one setting of firstState affects a single
        // click at most.
        firstFlag.value = false;
        this.secondState.value = false;
    }
}
