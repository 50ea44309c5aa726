/*
 * Steers D-pad key presses for a SearchController. Mode 0 blocks Up, sends Down to the first
 * focusable view inside the results layout, and on Left invokes the owner's title cast to
 * SettingsActionHandler. Every other mode reacts only to Left, with that same call.
 */
package app.core;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public final class ResultsKeyListener implements View.OnKeyListener {

    public final int mode;
    public final SearchController owner;

    public ResultsKeyListener(SearchController owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (mode) {
            case 0: {
                if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
                SearchController owner = this.owner;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Focusables are collected from the results container in FOCUS_DOWN order.
                        // If there are none, Down is still consumed and focus stays where it is.
                        ArrayList<View> focusables = new ArrayList<>();
                        LinearLayout results = (LinearLayout) owner.results;
                        // An unset results view is passed by name to throwUninitialized rather
                        // than being dereferenced.
                        if (results == null) {
                            UtilsKt.throwUninitialized("results");
                            throw null;
                        }
                        results.addFocusables(focusables, View.FOCUS_DOWN);
                        View first = (View) CollectionUtils.firstOrNullList(focusables);
                        if (first != null) {
                            first.requestFocus();
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        ((SettingsActionHandler) owner.title).invoke();
                        return true;
                    default:
                        return false;
                }
            }
            case 1:
            default: {
                // Case 1 shares this branch with default, so every mode other than 0 behaves the
                // same.
                if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
                    return false;
                }
                ((SettingsActionHandler) owner.title).invoke();
                return true;
            }
        }
    }
}
