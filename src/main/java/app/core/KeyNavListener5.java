/*
 * Handles key events for several settings and row widgets, with type choosing the behaviour and
 * eight untyped slots whose meaning depends on it. Type 0 moves focus along a row of views, with
 * optional long-press and rotating-focus handling. Type 1 drives a plugin row in SettingsPanel2,
 * type 2 picks up, swaps and drops items in a ReorderGridLayout, and type 3 opens a choice popup.
 * The typed constructors store the slots out of parameter order, and each case reads them back
 * with matching casts, so a constructor and its case must always change together. Returning true
 * consumes the key, and false lets the view system handle it.
 */
package app.core;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class KeyNavListener5 implements View.OnKeyListener {
    /**
     * Chooses the branch in onKey and fixes the class each slot must hold; a mismatch fails at the
     * cast.
     */
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;
    /**
     * fifth is declared before fourth, but every branch reads the slots by name, so only the
     * constructor assignments matter.
     */
    public final Object fifth;
    public final Object fourth;
    public final Object sixth;
    public final Object seventh;
    public final Object eighth;

    /**
     * Type 2 form: valueTransform goes into fifth and arrayList into fourth, which is exactly how
     * case 2 reads them back.
     */
    public KeyNavListener5(MutableInt mutableInt, ReorderGridLayout reorderGridLayout, LinearLayout linearLayout, ValueTransform valueTransform, ArrayList arrayList, SettingsPanel settingsPanel, ArrayList arrayList2, SettingsPanel2 settingsPanel2) {
        this.type = 2;
        this.first = mutableInt;
        this.second = reorderGridLayout;
        this.third = linearLayout;
        this.fifth = valueTransform;
        this.fourth = arrayList;
        this.sixth = settingsPanel;
        this.seventh = arrayList2;
        this.eighth = settingsPanel2;
    }

    // Key codes: 19-22 D-pad, 23 and 66 select, 4 back.
    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        switch (this.type) {
            case 0: {
                RotatingFocusController rotatingFocusController = (RotatingFocusController) this.first;
                List list = (List) this.second;
                LongPressDetector longPressDetector = (LongPressDetector) this.third;
                ItemSource itemSource = (ItemSource) this.fourth;
                ValueTransform valueTransform = (ValueTransform) this.fifth;
                ValueTransform valueTransform2 = (ValueTransform) this.sixth;
                ValueTransform valueTransform3 = (ValueTransform) this.seventh;
                ValueTransform valueTransform4 = (ValueTransform) this.eighth;
                // While a rotating focus controller is running, every key is handed to it and
                // consumed, and the row logic below is skipped.
                if (rotatingFocusController == null || !rotatingFocusController.running) {
                    // z marks a select key: centre (23) or enter (66).
                    boolean z = i == 23 || i == 66;
                    int indexOf = list.indexOf(view);
                    // Keys on views that are not in the row are not consumed.
                    if (indexOf >= 0) {
                        int action = keyEvent.getAction();
                        if (action == 0) {
                            // Only the first key-down of a select press schedules the long-press
                            // action; auto-repeats do not schedule it again.
                            if (z && keyEvent.getRepeatCount() == 0 && longPressDetector != null) {
                                longPressDetector.schedule(new ActionTask(valueTransform4, list, view, 3));
                            }
                            // Enter skips the arrow switch and reaches the select handling below,
                            // just as centre does through its break.
                            if (i != 66) {
                                switch (i) {
                                    case 19:
                                        // The up handler is optional, but the down handler at 137
                                        // is called without a null check, so type 0 needs it.
                                        if (valueTransform != null) {
                                            valueTransform.invoke(Integer.valueOf(indexOf));
                                        }
                                        return true;
                                    case 20:
                                        valueTransform2.invoke(Integer.valueOf(indexOf));
                                        return true;
                                    case 21:
                                        // Left on the first item calls itemSource instead of
                                        // moving focus, for example to leave the row.
                                        if (indexOf == 0) {
                                            itemSource.invoke();
                                            return true;
                                        }
                                        ((View) list.get(indexOf - 1)).requestFocus();
                                        return true;
                                    case 22:
                                        // Right on the last item is still consumed, so focus
                                        // cannot leave the row to the right.
                                        if (indexOf < list.size() - 1) {
                                            ((View) list.get(indexOf + 1)).requestFocus();
                                        }
                                        return true;
                                    case 23:
                                        break;
                                    default:
                                        return false;
                                }
                            }
                            // Without a long-press detector, the click fires on the first
                            // key-down. With a detector, it waits for key-up at 174. Repeats are
                            // consumed either way.
                            if (keyEvent.getRepeatCount() == 0 && longPressDetector == null) {
                                valueTransform3.invoke(Integer.valueOf(indexOf));
                                return true;
                            }
                            keyEvent.getRepeatCount();
                            return true;
                        }
                        if (action == 1) {
                            // If the rotating controller takes a pending click on release, that
                            // release is swallowed and the detector is cancelled and reset, so no
                            // normal click follows.
                            if ((z || i == 4) && rotatingFocusController != null && rotatingFocusController.consumePendingClick()) {
                                if (longPressDetector != null) {
                                    longPressDetector.cancelPending();
                                }
                                if (longPressDetector != null) {
                                    longPressDetector.triggered = false;
                                }
                                return true;
                            }
                            if (z && longPressDetector != null) {
                                longPressDetector.cancelPending();
                                // A release after a fired long press is swallowed only when it
                                // started the rotating controller. Example: triggered is true but
                                // the controller is not running, so the click at 181 still fires.
                                boolean z2 = longPressDetector.triggered;
                                longPressDetector.triggered = false;
                                if (z2 && rotatingFocusController != null && rotatingFocusController.running) {
                                    return true;
                                }
                                valueTransform3.invoke(Integer.valueOf(indexOf));
                                return true;
                            }
                        }
                    }
                    return false;
                }
                UtilsKt.checkNotNull(keyEvent);
                rotatingFocusController.onKey(i, keyEvent);
                return true;
            }
            case 1: {
                Flag flag = (Flag) this.first;
                Plugin settingEntry = (Plugin) this.second;
                SettingsPanel2 settingsPanel2 = (SettingsPanel2) this.third;
                Flag flag2 = (Flag) this.fourth;
                SharedPreferences sharedPreferences = (SharedPreferences) this.fifth;
                TextView textView = (TextView) this.sixth;
                LinearLayout linearLayout$1 = (LinearLayout) this.seventh;
                TextView textView$1 = (TextView) this.eighth;
                // Only key-down is handled; every key-up returns false.
                if (keyEvent.getAction() == 0) {
                    if (i != 66) {
                        switch (i) {
                            case 21:
                                // Left moves focus back to the nav item of the currently selected
                                // category.
                                settingsPanel2.navItems.get(settingsPanel2.selectedCategory).requestFocus();
                                return true;
                            case 22:
                                // Right opens the subsection only when flag.value is set;
                                // otherwise the key is not consumed.
                                if (flag.value) {
                                    SettingsPanel2.toggleSubsection(flag, settingEntry, flag2, linearLayout$1, textView$1, settingsPanel2, sharedPreferences);
                                    return true;
                                }
                                return false;
                            case 23:
                                break;
                            default:
                                return false;
                        }
                    }
                    // Select toggles the plugin once per press; repeats are consumed without
                    // toggling again.
                    if (keyEvent.getRepeatCount() == 0) {
                        SettingsPanel2.togglePluginEnabled(flag, settingEntry, flag2, linearLayout$1, sharedPreferences, textView, settingsPanel2, textView$1);
                    }
                    return true;
                }
                return false;
            }
            case 2: {
                // mutableInt.value is the grid index of the item being moved, and -1 when none is
                // picked up.
                MutableInt mutableInt = (MutableInt) this.first;
                ReorderGridLayout reorderGridLayout = (ReorderGridLayout) this.second;
                LinearLayout linearLayout = (LinearLayout) this.third;
                ValueTransform valueTransform5 = (ValueTransform) this.fifth;
                ArrayList arrayList = (ArrayList) this.fourth;
                SettingsPanel settingsPanel = (SettingsPanel) this.sixth;
                ArrayList arrayList2 = (ArrayList) this.seventh;
                SettingsPanel2 settingsPanel22 = (SettingsPanel2) this.eighth;
                if (keyEvent.getAction() == 1) {
                    // A key-up is consumed only for an arrow while an item is being moved.
                    if (mutableInt.value < 0 || !ArrayUtils.contains(i, new int[]{21, 22, 19, 20})) {
                        return false;
                    }
                } else {
                    if (keyEvent.getAction() != 0) {
                        return false;
                    }
                    // The position of this listener's item in the grid, compared against the
                    // moving index below.
                    int indexOfChild = reorderGridLayout.indexOfChild(linearLayout);
                    int childCount = reorderGridLayout.getChildCount();
                    if (i != 4) {
                        if (i != 66) {
                            switch (i) {
                                case 19:
                                case 20:
                                    // Up and down are swallowed while moving so focus stays on the
                                    // item, and left to the grid otherwise.
                                    return mutableInt.value >= 0;
                                case 21: {
                                    int i2 = mutableInt.value;
                                    // A swap starts only if this item is the moving one, is not
                                    // already first, and no swap animation is running. Example:
                                    // moving index 2 swaps children 2 and 1, and the TabJob
                                    // receives target 1 with mode 0.
                                    if (i2 >= 0 && i2 == indexOfChild && i2 > 0 && !reorderGridLayout.getAnimating()) {
                                        int i3 = mutableInt.value;
                                        int i4 = i3 - 1;
                                        SettingsPanel.animateSwap(reorderGridLayout, i3, i4, new TabJob(reorderGridLayout, i4, linearLayout, arrayList2, arrayList, mutableInt, valueTransform5, 0));
                                        return true;
                                    }
                                    // When nothing is moving and the item sits at the left edge,
                                    // the panel callback's result decides; without a callback,
                                    // focus goes to the selected category's nav item.
                                    if (mutableInt.value < 0 && linearLayout.getLeft() == 0) {
                                        ItemSource itemSource2 = settingsPanel.callback;
                                        if (itemSource2 != null) {
                                            return (Boolean) itemSource2.invoke();
                                        }
                                        settingsPanel22.navItems.get(settingsPanel22.selectedCategory).requestFocus();
                                        return true;
                                    }
                                    // Otherwise left is consumed only while an item is moving.
                                    return mutableInt.value >= 0;
                                }
                                case 22: {
                                    int i2 = mutableInt.value;
                                    if (i2 >= 0 && i2 == indexOfChild && i2 < childCount - 1 && !reorderGridLayout.getAnimating()) {
                                        int i3 = mutableInt.value;
                                        int i4 = i3 + 1;
                                        SettingsPanel.animateSwap(reorderGridLayout, i3, i4, new TabJob(reorderGridLayout, i4, linearLayout, arrayList2, arrayList, mutableInt, valueTransform5, 1));
                                        return true;
                                    }
                                    // Right on the last child is consumed even when nothing is
                                    // moving, so focus cannot leave the grid to the right.
                                    return mutableInt.value >= 0 || indexOfChild == childCount - 1;
                                }
                                case 23:
                                    break;
                                default:
                                    return false;
                            }
                        }
                        // On the first select press, an item that is already moving is dropped and
                        // the new order is reported as a list copy. Any other item becomes the
                        // moving one; if a different item was moving, it is replaced without
                        // reporting.
                        if (keyEvent.getRepeatCount() == 0) {
                            if (mutableInt.value == indexOfChild) {
                                mutableInt.value = -1;
                                valueTransform5.invoke(CollectionsKt.toList(arrayList));
                            } else {
                                mutableInt.value = indexOfChild;
                            }
                            // Restyles the items so the moving state is shown after every change.
                            reorderGridLayout.updateItemStyles();
                        }
                    } else {
                        // Back ends a move the same way a drop does, and is left unhandled when
                        // nothing is moving.
                        if (mutableInt.value < 0) {
                            return false;
                        }
                        mutableInt.value = -1;
                        valueTransform5.invoke(CollectionsKt.toList(arrayList));
                        reorderGridLayout.updateItemStyles();
                    }
                }
                return true;
            }
            default: {
                // Type 3 slots, as stored by the type 3 constructor: second holds the option list
                // and fourth the popup title.
                SettingsPanel settingsPanel3 = (SettingsPanel) this.first;
                SettingsPanel2 settingsPanel23 = (SettingsPanel2) this.third;
                String str = (String) this.fourth;
                List list2 = (List) this.second;
                MutableInt mutableInt2 = (MutableInt) this.sixth;
                UiCallback y = (UiCallback) this.seventh;
                ValueTransform valueTransform6 = (ValueTransform) this.fifth;
                LinearLayout linearLayout$2 = (LinearLayout) this.eighth;
                if (keyEvent.getAction() == 0) {
                    if (i != 66) {
                        switch (i) {
                            case 21: {
                                // Left defers to the panel callback when one is set, and otherwise
                                // focuses the selected category's nav item.
                                ItemSource itemSource3 = settingsPanel3.callback;
                                if (itemSource3 != null) {
                                    return (Boolean) itemSource3.invoke();
                                }
                                settingsPanel23.navItems.get(settingsPanel23.selectedCategory).requestFocus();
                                return true;
                            }
                            case 22:
                                // Right is consumed only when a panel callback exists.
                                return settingsPanel3.callback != null;
                            case 23:
                                break;
                            default:
                                return false;
                        }
                    }
                    // On the first press, the popup opens with the options and the current index
                    // from mutableInt2. The UiCallback wraps y, the value transform and the row
                    // layout, with code 13.
                    if (keyEvent.getRepeatCount() == 0) {
                        int selected = mutableInt2.value;
                        UiCallback uiCallback = new UiCallback(y, valueTransform6, linearLayout$2, 13);
                        int defaultSelection = SettingsPanel2.defaultSelection;
                        settingsPanel23.showChoicePopup(str, list2, selected, uiCallback);
                    }
                    return true;
                }
                return false;
            }
        }
    }

    /**
     * Type 3 form: the list goes to second and settingsPanel2 to third, in an order that differs
     * from the parameters, matching the default branch's casts.
     */
    public KeyNavListener5(SettingsPanel settingsPanel, SettingsPanel2 settingsPanel2, String str, List list, MutableInt mutableInt, UiCallback uiCallback, ValueTransform valueTransform, LinearLayout linearLayout) {
        this.type = 3;
        this.first = settingsPanel;
        this.third = settingsPanel2;
        this.fourth = str;
        this.second = list;
        this.sixth = mutableInt;
        this.seventh = uiCallback;
        this.fifth = valueTransform;
        this.eighth = linearLayout;
    }

    /**
     * Generic form: the slots are stored in argument order and the caller supplies the type, so
     * the casts in the chosen branch decide what each argument must be.
     */
    public KeyNavListener5(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6, Object obj7, Object obj8, int i) {
        this.type = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
        this.fifth = obj5;
        this.sixth = obj6;
        this.seventh = obj7;
        this.eighth = obj8;
    }
}
