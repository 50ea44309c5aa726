/*
 * Handles D-pad and Enter keys for one focusable entry in one of two layouts, chosen by the
 * constructor: kind 0 for an ActionRow among key rows, kind 1 for an option in a SettingsPanel2.
 * Both react only to ACTION_DOWN. They consume left or right at the edges so focus stays put, and
 * act on center or Enter once per press. The generic fields hold different objects for each kind
 * and onKey casts them back, so a field means something only together with kind.
 */
package app.core;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class KeyNavListener4 implements View.OnKeyListener {
    public final int kind;
    /**
     * Kind 0 compares this with the row's action to find the edges; kind 1 uses it as this
     * option's position in items.
     */
    public final int index;
    public final Object target;
    public final List items;
    /**
     * Shared selection index: kind 0 reads it to pick the entry in items, and kind 1 writes
     * position into it on Enter.
     */
    public final MutableInt state;
    /**
     * Kind 0 passes this on to updateSpeedBoostLabel; kind 1 uses it as the value this option
     * selects.
     */
    public final int position;
    public final Object extra;
    public final Object host;

    public KeyNavListener4(int i, SettingsPanel2 settingsPanel2, List list, MutableInt mutableInt, int i2,
            ValueTransform valueTransform, ValueHolder valueHolder) {
        kind = 1;
        index = i;
        target = settingsPanel2;
        items = list;
        state = mutableInt;
        position = i2;
        extra = valueTransform;
        host = valueHolder;
    }

    public KeyNavListener4(ActionRow actionRow2, ArrayList arrayList, MutableInt mutableInt, int i,
            ArrayList arrayList2, int i2, Activity activity) {
        kind = 0;
        target = actionRow2;
        items = arrayList;
        state = mutableInt;
        index = i;
        extra = arrayList2;
        position = i2;
        host = activity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (kind) {
            case 0: {
                ActionRow actionRow2 = (ActionRow) target;
                int i = actionRow2.action;
                ArrayList arrayList = (ArrayList) items;
                ArrayList arrayList2 = (ArrayList) extra;
                Activity activity = (Activity) host;

                // Key-up and multiple events fall through unconsumed, so each press is handled
                // once, on its down event.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Example: index 5 and action 2 make left move focus to the entry at
                        // state.value, and the key is consumed even when getOrNull gives null.
                        // With action 5 or more, left falls through to the normal focus search.
                        if (i < index) {
                            KeyRowViews itemEntry = (KeyRowViews) ListUtils.getOrNull(state.value, arrayList);
                            if (itemEntry != null) {
                                itemEntry.view.requestFocus();
                            }
                            return true;
                        }
                        return false;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Right is swallowed when action is at or above index, so focus stays in
                        // place; otherwise the default search moves it.
                        return i >= index;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // A held key repeats with a count above zero; those repeats are consumed
                        // without acting again.
                        if (event.getRepeatCount() == 0) {
                            View container = actionRow2.container;
                            if (i == 8) {
                                KeyRowViews itemEntry2 = (KeyRowViews) ListUtils.getOrNull(state.value, arrayList);
                                ItemInfo itemInfo = itemEntry2 != null ? itemEntry2.info : null;
                                if (itemInfo != null) {
                                    String key = itemInfo.key;
                                    if (key != null && key.length() > 0) {
                                        // A locked key gets a plain click instead of reaching the
                                        // speed-boost check below.
                                        if (AppPrefs.isKeyLocked(key)) {
                                            container.performClick();
                                            return true;
                                        }
                                    }
                                }
                                // mode 8 cycles the speed boost instead of opening the item
                                if (itemInfo != null && ((Number) itemInfo.valueGetter.invoke()).intValue() == 8) {
                                    MediaUtils.cycleSpeedBoost();
                                    MediaUtils.updateSpeedBoostLabel(arrayList2, arrayList, state, position, activity);
                                } else {
                                    container.performClick();
                                }
                            } else {
                                container.performClick();
                            }
                        }
                        return true;
                    default:
                        return false;
                }
            }

            default: {
                SettingsPanel2 panel = (SettingsPanel2) target;
                ValueTransform transform = (ValueTransform) extra;
                ValueHolder holder = (ValueHolder) host;

                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Left from the first option sends focus back to the nav item of the
                        // selected category.
                        if (index == 0) {
                            panel.navItems.get(panel.selectedCategory).requestFocus();
                            return true;
                        }
                        return false;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Right is swallowed on the last option; for example, with four items that
                        // is index 3.
                        return index == items.size() - 1;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        if (event.getRepeatCount() == 0) {
                            // state is set before transform runs and before the optional
                            // ItemSource in holder.value is invoked; a null value there skips that
                            // call.
                            state.value = position;
                            transform.invoke(position);
                            ItemSource itemSource = (ItemSource) holder.value;
                            if (itemSource != null) {
                                itemSource.invoke();
                            }
                        }
                        return true;
                    default:
                        return false;
                }
            }
        }
    }
}
