package app.core;

import android.view.KeyEvent;
import android.view.View;

/**
 * Key listener of the key-mapping list's last row, its "add custom key" button (kind 0): D-pad
 * down is consumed, so focus stays at the end of the list.
 */
public final class KeyHandler2 implements View.OnKeyListener {
    public final int kind;

    public KeyHandler2(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
    }
}
