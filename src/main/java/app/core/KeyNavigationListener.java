/*
 * Handles keys for one cell of a popup grid of strings. Each cell has its own listener holding its
 * index, column and row, while all of them share the cells list. Arrow keys move focus between the
 * TextView cells. Enter or D-pad center passes the cell's string to the owner's appendKeyword and
 * closes the popup. Moving up from the first row, or down past the last row or into a missing
 * cell, also closes the popup.
 */
package app.core;

import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class KeyNavigationListener implements View.OnKeyListener {
    public final BlurContainer owner;
    public final List items;
    public final int selected;
    public final PopupWindow popup;
    public final int column;
    public final ArrayList cells;
    public final int row;
    public final int rowCount;

    public KeyNavigationListener(BlurContainer blurContainer, List list, int selected, PopupWindow popupWindow, int column, ArrayList cells, int row, int rowCount) {
        this.owner = blurContainer;
        this.items = list;
        this.selected = selected;
        this.popup = popupWindow;
        this.column = column;
        this.cells = cells;
        this.row = row;
        this.rowCount = rowCount;
    }

    // Cells form a grid of five columns; Enter and D-pad center pick the selected item
    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Only key-down (action 0) is handled; returning false for other actions leaves them to
        // other handlers.
        if (keyEvent.getAction() != 0) {
            return false;
        }
        int i2 = this.selected;
        PopupWindow popupWindow = this.popup;
        // Key code 66 is Enter. It skips the switch and goes straight to the selection code below,
        // which D-pad center (23) also reaches through its break.
        if (i != 66) {
            ArrayList arrayList = this.cells;
            int i3 = this.column;
            int i4 = this.row;
            switch (i) {
                case 19:
                    // For up, index minus 5 is the cell directly above; for example, selected 7 in
                    // row 1 moves focus to cell 2.
                    if (i4 > 0) {
                        TextView textView = (TextView) CollectionUtils.getOrNull(i2 - 5, arrayList);
                        if (textView != null) {
                            textView.requestFocus();
                        }
                    } else {
                        popupWindow.dismiss();
                    }
                    return true;
                case 20:
                    if (i4 < this.rowCount - 1) {
                        int i5 = i2 + 5;
                        // The last row may be partly filled; for example, with 12 cells and
                        // selected 8, index 13 is out of range, so the popup closes.
                        if (i5 < arrayList.size()) {
                            ((TextView) arrayList.get(i5)).requestFocus();
                            return true;
                        }
                    }
                    popupWindow.dismiss();
                    return true;
                case 21:
                    // Left and right stay inside the row: column 0 ignores left and column 4
                    // ignores right, and both still consume the key.
                    if (i3 > 0) {
                        TextView textView2 = (TextView) CollectionUtils.getOrNull(i2 - 1, arrayList);
                        if (textView2 != null) {
                            textView2.requestFocus();
                        }
                    }
                    return true;
                case 22:
                    if (i3 < 4) {
                        int i6 = i2 + 1;
                        if (i6 < arrayList.size()) {
                            ((TextView) arrayList.get(i6)).requestFocus();
                        }
                    }
                    return true;
                case 23:
                    break;
                // Other keys are consumed without effect, so they do not reach views outside the
                // popup.
                default:
                    return true;
            }
        }
        // The selected index doubles as the position in items, so items and cells must line up one
        // to one.
        String str = (String) this.items.get(i2);
        this.owner.appendKeyword(str);
        popupWindow.dismiss();
        return true;
    }
}
