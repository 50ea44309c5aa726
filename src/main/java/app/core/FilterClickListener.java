/*
 * Click listener that captures a chip's state, its three views and the selection callback when it
 * is built, then passes all ten values to SettingsPanel.toggleChip on every click.
 */
package app.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Set;

/**
 * Forwards its captured arguments to SettingsPanel.toggleChip. Values are fixed at
 * construction. The selection set is shared by reference, so later changes to its contents are
 * seen.
 */
public final class FilterClickListener implements View.OnClickListener {
    public final boolean enabled;
    public final Flag owner;
    public final int position;
    public final Set selection;
    public final Object value;
    public final SettingsPanel2 source;
    public final ImageView thumbnail;
    public final LinearLayout container;
    public final TextView label;
    public final ItemSource callback;

    /**
     * Each parameter is stored in its own field, and onClick passes the fields in this same order.
     * A new captured value therefore has to be added here, as a field, and in the toggleChip call
     * together.
     */
    public FilterClickListener(boolean z, Flag flag, int i, Set set, Object obj, SettingsPanel2 settingsPanel, ImageView iconView, LinearLayout itemContainer, TextView tvLabel, ItemSource onItemSelected) {
        enabled = z;
        owner = flag;
        position = i;
        selection = set;
        value = obj;
        source = settingsPanel;
        thumbnail = iconView;
        container = itemContainer;
        label = tvLabel;
        callback = onItemSelected;
    }

    @Override
    public final void onClick(View view) {
        SettingsPanel.toggleChip(enabled, owner, position, selection, value, source, thumbnail, container, label, callback);
    }
}
