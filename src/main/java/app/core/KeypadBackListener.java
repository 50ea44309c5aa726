package app.core;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Remote keys on the page-jump keypad (Preconditions.createButtonDrawable), kind 0: the remote's
 * number keys type into the shared entry and DEL erases the last digit, as the on-screen keys do
 * (PageJumpKeypadListener); the entry holds at most as many digits as maxPage has, and an empty
 * entry shows "_". Other keys are left to the focused button.
 */
public final class KeypadBackListener implements View.OnKeyListener {
    public final StringBuilder input;
    public final int maxPage;
    public final TextView display;
    public final int kind;

    public KeypadBackListener(StringBuilder input, int maxPage, TextView display, int kind) {
        this.input = input;
        this.maxPage = maxPage;
        this.display = display;
        this.kind = kind;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            if (this.input.length() < String.valueOf(this.maxPage).length()) {
                this.input.append(keyCode - KeyEvent.KEYCODE_0);
                this.display.setText(this.input.toString());
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (this.input.length() > 0) {
                this.input.deleteCharAt(this.input.length() - 1);
            }
            this.display.setText(this.input.length() == 0 ? "_" : this.input.toString());
            return true;
        }
        return false;
    }
}
