/*
 * Holds the chip state captured when the chip was built and, on every click, passes all of it
 * unchanged to SettingsPanel.toggleChip; the clicked view itself is ignored.
 */
package app.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Set;

/**
 * A click on a chip of a chip group (TabJob type 2) toggles it through SettingsPanel.toggleChip.
 */
public final class ChipClickListener implements View.OnClickListener {
    public final boolean locked;
    /**
     * The Flag object itself, not a copy of its value, reaches each call.
     */
    public final Flag checked;
    public final int minSelected;
    /**
     * The same Set object is handed over on every click, so any change toggleChip makes to it is
     * seen by the next click and by anyone else holding it.
     */
    public final Set selected;
    public final Object key;
    public final SettingsPanel2 host;
    public final ImageView icon;
    public final LinearLayout chip;
    public final TextView label;
    public final ItemSource onChange;

    public ChipClickListener(boolean locked, Flag checked, int minSelected, Set selected, Object key, SettingsPanel2 host, ImageView icon, LinearLayout chip, TextView label, ItemSource onChange) {
        this.locked = locked;
        this.checked = checked;
        this.minSelected = minSelected;
        this.selected = selected;
        this.key = key;
        this.host = host;
        this.icon = icon;
        this.chip = chip;
        this.label = label;
        this.onChange = onChange;
    }

    @Override
    public final void onClick(View view) {
        SettingsPanel.toggleChip(this.locked, this.checked, this.minSelected, this.selected, this.key, this.host, this.icon, this.chip, this.label, this.onChange);
    }
}
