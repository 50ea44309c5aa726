/*
 * Handles D-pad right key presses in one of two modes. In mode 0 it focuses the cell of the first
 * MasterRow whose region equals the shared state. In mode 1 it either swallows the key while
 * gestures are locked for that state, or focuses the first ActionRow's container. Neither mode
 * reacts to other keys or to key releases. The constructor's argument order decides the mode, and
 * both modes read the same MutableInt that other code updates.
 */
package app.core;

import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;

public final class KeyNavListener3 implements View.OnKeyListener {
    // 0: focus the row matching the state; 1: focus the first action row
    public final int mode;
    public final ArrayList items;
    public final MutableInt state;

    /**
     * Passing items first selects mode 0; the other constructor, taking state first, selects mode
     * 1.
     */
    public KeyNavListener3(ArrayList items, MutableInt state) {
        this.mode = 0;
        this.items = items;
        this.state = state;
    }

    public KeyNavListener3(MutableInt state, ArrayList items) {
        this.mode = 1;
        this.state = state;
        this.items = items;
    }

    // Key code 22 is D-pad right
    @Override public boolean onKey(View view, int keyCode, KeyEvent event) { switch (mode) {
        case 0:
            // Action 0 is ACTION_DOWN, so only the press is handled and the release falls through.
            if (event.getAction() == 0 && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                MasterRow match = null;
                for (Object entry : items) {
                    MasterRow item = (MasterRow) entry;
                    Integer region = item.region;
                    // The null check must come first because region is unboxed for the comparison;
                    // e.g. state.value 2 matches the first row whose region is 2, and later
                    // matches are ignored.
                    if (region != null && region == state.value) {
                        match = item;
                        break;
                    }
                }
                View cell = match != null ? match.cell : null;
                if (cell != null) {
                    cell.requestFocus();
                }
                // With no matching row, or a row without a cell, false lets the key reach default
                // handling.
                return cell != null;
            }
            return false;
        default:
            if (event.getAction() == 0 && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // While locked the press is consumed, so focus does not move at all.
                if (AppPrefs.isGestureLocked(state.value)) {
                    return true;
                }
                if (!AppPrefs.isGestureLocked(state.value)) {
                    ActionRow first = (ActionRow) CollectionsKt.firstOrNullList(items);
                    if (first != null) {
                        first.container.requestFocus();
                    }
                    // The key is consumed whenever items is non-empty, even if its first element
                    // is null and nothing got focus.
                    return !items.isEmpty();
                }
            }
            return false;
    }
    }
}
