/*
 * Click callback for a settings row: it applies the row's current action to the selected item and
 * refreshes the value it shows. invoke takes the entry at positionRef.value in items and ignores
 * it when its key is locked. Otherwise it either cycles the speed boost or passes
 * stateHolder.action to the item's onChange. After onChange it runs lockCallback, redraws the
 * value label and icon from optionLabels, and then runs the ItemSource held in toggleRef.
 */
package app.core;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public final class RowClickHandler implements ValueTransform {
    public final ArrayList items;
    public final MutableInt positionRef;
    public final ActionRow stateHolder;
    public final SettingsValueSupplier lockCallback;
    public final ValueHolder toggleRef;
    public final ArrayList rowViews;
    public final int columnIndex;
    public final Activity activity;
    public final ArrayList optionLabels;

    public RowClickHandler(ArrayList items, MutableInt positionRef, ActionRow stateHolder, SettingsValueSupplier lockCallback, ValueHolder toggleRef, ArrayList rowViews, int columnIndex, Activity activity, ArrayList optionLabels) {
        this.items = items;
        this.positionRef = positionRef;
        this.stateHolder = stateHolder;
        this.lockCallback = lockCallback;
        this.toggleRef = toggleRef;
        this.rowViews = rowViews;
        this.columnIndex = columnIndex;
        this.activity = activity;
        this.optionLabels = optionLabels;
    }

    @Override
    public final Object invoke(Object view) {
        UtilsKt.checkParameterIsNotNull("it", (View) view);
        // When getOrNull returns null the click does nothing.
        KeyRowViews itemEntry = (KeyRowViews) CollectionUtils.getOrNull(this.positionRef.value, this.items);
        if (itemEntry != null) {
            ItemInfo itemInfo = itemEntry.info;
            // An item with an empty key is never treated as locked.
            if (itemInfo.key.length() <= 0 || !AppPrefs.isKeyLocked(itemInfo.key)) {
                int actionId = this.stateHolder.action;
                // Action 8 is special only while the item's current value is also 8; in that case
                // the speed boost cycles and onChange is not called.
                if (actionId == 8 && ((Number) itemInfo.valueGetter.invoke()).intValue() == 8) {
                    MediaUtils.cycleSpeedBoost();
                    MediaUtils.updateSpeedBoostLabel(this.rowViews, this.items, this.positionRef, this.columnIndex, this.activity);
                } else if (itemInfo.hasOption(actionId)) {
                    itemInfo.onChange.invoke(actionId);
                    this.lockCallback.invoke();
                    // The entry is fetched again after the change, and the label is refreshed from
                    // that entry's getter.
                    KeyRowViews itemEntry2 = (KeyRowViews) CollectionUtils.getOrNull(this.positionRef.value, this.items);
                    if (itemEntry2 != null) {
                        ItemInfo info = itemEntry2.info;
                        ItemSource getter = info.valueGetter;
                        TextView label = itemEntry2.valueLabel;
                        int id = ((Number) getter.invoke()).intValue();
                        String text;
                        // The label shows optionLabels at the new value's index, "" when that
                        // index has no label, and "—" when the value is not one of the item's
                        // options.
                        if (info.hasOption(id)) {
                            text = (String) CollectionUtils.getOrNull(id, this.optionLabels);
                            if (text == null) {
                                text = "";
                            }
                        } else {
                            text = "—";
                        }
                        label.setText(text);
                        MediaUtils.setIconForId(itemEntry2.valueIcon, ((Number) getter.invoke()).intValue(), this.columnIndex);
                    }
                    ((ItemSource) this.toggleRef.value).invoke();
                }
            }
        }
        return MediaHelper.UNIT;
    }
}
