package app.core;

import app.core.DG;
import app.core.Kk;
import app.core.L8;
import app.core.M8;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Applies the selected action to the item at positionRef.i, then refreshes that row's label and
 * icon.
 */
public final class RowClickHandler implements Kk {
    public final ArrayList items;
    public final DG positionRef;
    public final ActionRow2 stateHolder;
    public final SettingsValueSupplier lockCallback;
    public final ValueHolder toggleRef;
    public final ArrayList rowViews;
    public final int columnIndex;
    public final Activity activity;
    public final ArrayList optionLabels;

    public RowClickHandler(ArrayList items, DG positionRef, ActionRow2 stateHolder, SettingsValueSupplier lockCallback, ValueHolder toggleRef, ArrayList rowViews, int columnIndex, Activity activity, ArrayList optionLabels) {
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
    public final Object a(Object view) {
        M8.f("it", (View) view);
        // A null entry means the click does nothing.
        ItemEntry itemEntry = (ItemEntry) L8.O(this.positionRef.i, this.items);
        if (itemEntry != null) {
            ItemInfo itemInfo = itemEntry.info;
            // Items with an empty key skip the lock check. A locked key makes the click do
            // nothing.
            if (itemInfo.key.length() <= 0 || !AppPrefs.isKeyLocked(itemInfo.key)) {
                int actionId = this.stateHolder.actionIdx;
                // Action 8 on an item already at 8 cycles the speed boost instead of setting the
                // same value again.
                if (actionId == 8 && ((Number) itemInfo.getter.get()).intValue() == 8) {
                    MediaUtils.cycleSpeedBoost();
                    MediaUtils.updateSpeedBoostLabel(this.rowViews, this.items, this.positionRef, this.columnIndex, this.activity);
                } else if (itemInfo.supports(actionId)) {
                    itemInfo.setter.a(actionId);
                    this.lockCallback.get();
                    // The entry is looked up again after the setter and lockCallback have run, so
                    // the refresh uses the list as it stands then.
                    ItemEntry itemEntry2 = (ItemEntry) L8.O(this.positionRef.i, this.items);
                    if (itemEntry2 != null) {
                        ItemInfo info = itemEntry2.info;
                        ItemSource getter = info.getter;
                        TextView label = itemEntry2.label;
                        int id = ((Number) getter.invoke()).intValue();
                        String text;
                        // The label shows the option text for a supported id. It shows "" when
                        // there is no text at that index and an em dash when the id is
                        // unsupported.
                        if (info.supports(id)) {
                            text = (String) L8.O(id, this.optionLabels);
                            if (text == null) {
                                text = "";
                            }
                        } else {
                            text = "—";
                        }
                        label.setText(text);
                        MediaUtils.setIconForId(itemEntry2.icon, ((Number) getter.invoke()).intValue(), this.columnIndex);
                    }
                    ((ItemSource) this.toggleRef.value).invoke();
                }
            }
        }
        return MediaHelper.UNIT;
    }
}
