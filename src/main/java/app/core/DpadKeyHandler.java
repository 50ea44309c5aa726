package app.core;

import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;

import java.util.ArrayList;

/**
 * Key handling of the buttons under two date pickers (the history range dialog, kind 0): left and
 * right move to the neighbouring button, up goes back into the pickers (their first focusable
 * field), down stays. The listed D-pad keys are consumed so focus never leaves the dialog.
 */
public final class DpadKeyHandler implements View.OnKeyListener {
    public final int[] dpadKeys;
    public final View previous;
    public final View next;
    public final DatePicker first;
    public final DatePicker second;
    public final int kind;

    public DpadKeyHandler(int[] dpadKeys, View previous, View next, DatePicker first, DatePicker second, int kind) {
        this.dpadKeys = dpadKeys;
        this.previous = previous;
        this.next = next;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean listed = false;
        for (int key : this.dpadKeys) {
            if (key == keyCode) {
                listed = true;
                break;
            }
        }
        if (!listed) {
            return false;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (this.previous != null) {
                    this.previous.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (this.next != null) {
                    this.next.requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP: {
                ArrayList buttons = new ArrayList();
                ArrayList pickers = new ArrayList();
                BaseModel.collectFocusableViews(buttons, pickers, this.first);
                BaseModel.collectFocusableViews(buttons, pickers, this.second);
                ArrayList targets = pickers.isEmpty() ? buttons : pickers;
                if (!targets.isEmpty()) {
                    ((View) targets.get(0)).requestFocus();
                }
                return true;
            }
            default:
                return true;
        }
    }
}
