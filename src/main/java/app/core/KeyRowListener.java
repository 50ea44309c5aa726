/*
 * Handles D-pad keys for one option row of a settings panel, using the row, its index in items and
 * the selection state captured at construction. Left at the row's left edge hands focus back to
 * the panel, right is swallowed on the last row, and center or enter toggles the row through
 * SettingsPanel.toggleChip.
 */
package app.core;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Set;

public final class KeyRowListener implements View.OnKeyListener {
    public final boolean multi;
    public final Flag filter;
    public final int maxSelect;
    public final Set selected;
    public final Object current;
    public final ItemSource onConfirm;
    public final ImageView icon;
    public final SettingsPanel menu;
    public final LinearLayout row;
    public final TextView label;
    public final int position;
    public final ArrayList items;
    public final SettingsPanel2 owner;

    public KeyRowListener(LinearLayout row, SettingsPanel menu, int position, ArrayList items, boolean multi, Flag filter, int maxSelect, Set selected, Object current, SettingsPanel2 owner, ImageView icon, TextView label, ItemSource onConfirm) {
        this.row = row;
        this.menu = menu;
        this.position = position;
        this.items = items;
        this.multi = multi;
        this.filter = filter;
        this.maxSelect = maxSelect;
        this.selected = selected;
        this.current = current;
        this.owner = owner;
        this.icon = icon;
        this.label = label;
        this.onConfirm = onConfirm;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down is acted on; key-up and other actions return false so they pass on
        // unhandled.
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        LinearLayout row = this.row;
        SettingsPanel2 owner = this.owner;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // A left edge of 0 means the row sits at its parent's left edge. Anywhere else,
                // returning false lets the default focus search run.
                if (row.getLeft() == 0) {
                    ItemSource callback = this.menu.callback;
                    // A non-null callback decides whether the key is consumed. Without one, focus
                    // goes to the nav item of the selected category.
                    if (callback != null) return ((Boolean) callback.invoke()).booleanValue();

                    owner.navItems.get(owner.selectedCategory).requestFocus();
                    return true;
                }
                return false;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                int lastIdx = items.size() - 1;
                // Consuming right on the last index keeps focus from leaving past it; with five
                // items, only position 4 returns true.
                return position == lastIdx;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // A repeat count of 0 limits the toggle to the first press, so holding the key
                // does not flip the row over and over. The repeats are still consumed.
                if (event.getRepeatCount() == 0) {
                    SettingsPanel.toggleChip(multi, filter, maxSelect, selected, current, owner, icon, row, label, onConfirm);
                }
                return true;
            default:
                return false;
        }
    }
}
